/*
 * Kinds of payment; PayMethod uses them to pick a default display name.
 */
package com.dradalix.android.model.enums

enum class PayMethodType {
    Cash,
    Card,
    /** An invoice sent to the customer's phone and paid through the payment provider. */
    ChicPay,
}
