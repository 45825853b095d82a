// Stand-in for a receipt printer on the shop's network: like a raw TCP ("port 9100") printer it
// listens on 127.0.0.1, takes one job per connection, keeps it as text and prints it to stdout.
package com.dradalix.android.stubs.printer

import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.SocketException
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

class PrinterStandIn {
    private var server: ServerSocket? = null

    /** The jobs received, as text without the ESC/POS commands. */
    val jobs: MutableList<String> = CopyOnWriteArrayList()

    fun start(port: Int = 0): Int {
        val socket = ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))
        server = socket
        thread(isDaemon = true) {
            while (true) {
                val client = try { socket.accept() } catch (_: SocketException) { break }
                thread(isDaemon = true) {
                    val text = client.use { toText(it.getInputStream().readBytes()) }
                    jobs.add(text)
                    println("[printer] printed:\n$text")
                }
            }
        }
        return socket.localPort
    }

    fun stop() {
        server?.close()
    }

    companion object {
        /** Drops ESC/POS commands: ESC x (ESC d n has one more byte) and GS V m n. */
        fun toText(bytes: ByteArray): String {
            val out = ByteArrayOutputStream()
            var i = 0
            while (i < bytes.size) {
                i += when (bytes[i].toInt()) {
                    // A printer feeds n lines on ESC d n and cuts paper on GS V; here both leave
                    // nothing in the text, so the blank lines of a feed are absent.
                    0x1B -> if (bytes.getOrNull(i + 1)?.toInt() == 'd'.code) 3 else 2
                    0x1D -> if (bytes.getOrNull(i + 1)?.toInt() == 'V'.code) 4 else 2
                    else -> { out.write(bytes[i].toInt()); 1 }
                }
            }
            return out.toString("UTF-8").trimEnd()
        }
    }
}
