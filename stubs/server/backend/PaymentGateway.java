// Part of backend.BackendServer: a stand-in for the Bantucart app's REST backend, for local runs and tests.
// The payment provider is a separate billing service that this stand-in does not rebuild; checkout
// verification asks this gateway instead.
package backend;

/**
 * Answers whether the payment started under a checkout reference has been paid.
 *
 * <p>The server's default, {@link #NEVER_PAID}, answers "unpaid" for every reference, so a checkout
 * can never be verified by the stand-in on its own. Only test code swaps in a gateway that answers
 * paid, through {@code server.paymentGateway}.
 */
@FunctionalInterface
public interface PaymentGateway {

    boolean isPaid(String reference);

    PaymentGateway NEVER_PAID = reference -> false;
}
