// Part of the shop-server stand-in: its side of ChicPay. For a new ChicPay paylog it asks the payment
// provider (stubs/payment, at providerUrl) to create the invoice; for one with an invoice it asks
// the provider for the invoice's status. Set as ShopServer.invoiceHook.
package com.dradalix.android.stubs.server

import com.dradalix.android.model.enums.PayLogInvoiceStatus
import com.dradalix.android.model.result.PayLog
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.net.HttpURLConnection
import java.net.URL

class ChicPayInvoiceHook(private val providerUrl: String) : (PayLog) -> PayLog {
    private val gson = Gson()

    override fun invoke(payLog: PayLog): PayLog {
        val url = payLog.invoice_url
        val invoice = if (url == null) {
            call("POST", "invoices", gson.toJson(mapOf("amount" to payLog.amount, "phone_number" to payLog.phone_number, "reference" to payLog.id)))
        } else {
            // The invoice's id ends its payment address
            call("GET", "invoices/" + url.substringAfterLast('/'), null)
        }
        return payLog.copy(
            invoice_url = invoice["url"].asString,
            invoice_status = PayLogInvoiceStatus.valueOf(invoice["status"].asString),
        )
    }

    private fun call(method: String, path: String, body: String?): JsonObject {
        val connection = URL(providerUrl.trimEnd('/') + "/" + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        body?.let {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.outputStream.use { out -> out.write(it.toByteArray(Charsets.UTF_8)) }
        }
        return connection.inputStream.use { gson.fromJson(it.readBytes().toString(Charsets.UTF_8), JsonObject::class.java) }
    }
}
