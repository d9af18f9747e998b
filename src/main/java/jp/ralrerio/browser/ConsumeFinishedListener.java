package jp.ralrerio.browser;

/**
 * An empty package-private interface; PurchaseResultTask's constructor takes one as a parameter.
 */
interface ConsumeFinishedListener {
}
