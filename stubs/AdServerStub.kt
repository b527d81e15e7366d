// Stand-in for the ad server, an outside service that is not rebuilt here: an HTTP server on
// 127.0.0.1 that answers each ad request with HTML built from that request.
package stubs

import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

class AdServerStub : AutoCloseable {

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val requests = CopyOnWriteArrayList<JSONObject>()

    val url get() = "http://127.0.0.1:" + server.address.port + "/"

    init {
        server.createContext("/") { exchange ->
            val request = JSONObject(exchange.requestBody.bufferedReader().readText())
            requests.add(request)
            val size = if (request.has("width")) "" + request["width"] + "x" + request["height"] else "fullscreen"
            val html = ("<html><body>Ad for " + request.getString("placementId") + ", " + size +
                "</body></html>").toByteArray()
            exchange.sendResponseHeaders(200, html.size.toLong())
            exchange.responseBody.use { it.write(html) }
        }
        server.start()
    }

    override fun close() = server.stop(0)
}
