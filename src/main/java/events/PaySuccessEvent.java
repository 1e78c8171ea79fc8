package events;

/**
 * Posted on the global bus once a payment went through; listeners refresh what the user owns.
 */
public final class PaySuccessEvent {
}
