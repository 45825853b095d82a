// Stand-in for the payment provider: the billing service that sends a ChicPay invoice to the
// customer's phone and collects its payment. The shop's server uses its HTTP API on 127.0.0.1:
// POST invoices {amount, phone_number, reference} and GET invoices/{id}, each answering the invoice.
// Invoices stay PENDING: no request, start or setting pays one; only a test's own call to
// complete(id) does, as a customer paying would.
package com.dradalix.android.stubs.payment

import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.UUID

class PaymentProviderStandIn {
    data class Invoice(
        val id: String = "",
        val amount: Double = 0.0,
        val phone_number: String? = null,
        val reference: String? = null,
        val status: String = "PENDING",
        val url: String = "",
    )

    private val gson = Gson()
    private val invoices = LinkedHashMap<String, Invoice>()
    private var http: HttpServer? = null

    val baseUrl: String get() = "http://127.0.0.1:${http!!.address.port}/"

    fun start(port: Int = 0): Int {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/invoices") { exchange ->
            exchange.use {
                val id = it.requestURI.path.removePrefix("/invoices").trim('/')
                val invoice = synchronized(invoices) {
                    when {
                        it.requestMethod == "POST" && id.isEmpty() -> {
                            val asked = gson.fromJson(it.requestBody.readBytes().toString(Charsets.UTF_8), Invoice::class.java)
                            val newId = UUID.randomUUID().toString()
                            asked.copy(id = newId, status = "PENDING", url = "${baseUrl}pay/$newId").also { created -> invoices[newId] = created }
                        }
                        it.requestMethod == "GET" -> invoices[id]
                        else -> null
                    }
                }
                val bytes = invoice?.let { found -> gson.toJson(found).toByteArray(Charsets.UTF_8) }
                it.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
                it.sendResponseHeaders(if (bytes == null) 404 else 200, bytes?.size?.toLong() ?: -1)
                bytes?.let { body -> it.responseBody.write(body) }
            }
        }
        server.start()
        http = server
        return server.address.port
    }

    fun stop() {
        http?.stop(0)
    }

    fun invoices(): List<Invoice> = synchronized(invoices) { invoices.values.toList() }

    /** For tests only: the customer pays the invoice. */
    fun complete(id: String) = synchronized(invoices) {
        invoices[id] = invoices.getValue(id).copy(status = "COMPLETED")
    }
}
