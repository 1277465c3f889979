// Stand-in for Miura card terminals that the Adyen terminal SDK drives over Bluetooth classic (the
// devices are not here). A terminal is switched on at a Bluetooth address; preparing it (the
// SDK's key exchange with the terminal) makes it ready for payments; a payment runs on the card
// the run presents and its outcome follows from what was sent and that card: no card or an
// unprepared terminal is an error, a card marked declined is declined, otherwise it is approved.
// A card may ask for the cardholder's signature: the payment then waits for the signature the app
// hands back (kept with the payment), and a refused signature declines it.
// A terminal can be made to drop off the link during its next payment. Every payment is kept.
package net.tapnail.host.terminal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MiuraTerminalDevice {

    /** A payment the terminal ran. */
    public static final class Payment {
        public final long amountMinorUnits;
        public final String currency;
        public final String reference;
        public final String status;
        public final String message;
        public final String cardSummary;
        /** The cardholder's signature (PNG) the terminal was handed, or null. */
        public final byte[] signature;

        Payment(long amountMinorUnits, String currency, String reference, String status, String message, String cardSummary,
                byte[] signature) {
            this.amountMinorUnits = amountMinorUnits;
            this.currency = currency;
            this.reference = reference;
            this.status = status;
            this.message = message;
            this.cardSummary = cardSummary;
            this.signature = signature;
        }
    }

    private static final Map<String, MiuraTerminalDevice> devices = new LinkedHashMap<>();

    public final String name;
    public final String address;
    private boolean prepared;
    private String cardSummary;
    private boolean cardDeclined;
    private String[] signatureAsked;
    private boolean dropDuringNextPayment;
    private final List<Payment> payments = new ArrayList<>();

    private MiuraTerminalDevice(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public static synchronized MiuraTerminalDevice switchOn(String name, String address) {
        MiuraTerminalDevice device = new MiuraTerminalDevice(name, address);
        devices.put(address, device);
        return device;
    }

    public static synchronized void switchOff(String address) {
        devices.remove(address);
    }

    public static synchronized MiuraTerminalDevice find(String address) {
        return address == null ? null : devices.get(address);
    }

    /** The SDK's key exchange with the terminal; false when it is not reachable. */
    public synchronized boolean prepare() {
        prepared = true;
        return true;
    }

    public synchronized boolean isPrepared() {
        return prepared;
    }

    /** The customer presents a card (last digits); declined makes the issuer refuse it. */
    public synchronized void presentCard(String summary, boolean declined) {
        cardSummary = summary;
        cardDeclined = declined;
    }

    /** The presented card asks for the cardholder's signature (its BIN and the holder's name go with the request). */
    public synchronized void askSignature(String bin, String holderName) {
        signatureAsked = new String[]{bin, cardSummary, holderName};
    }

    /** What the presented card asks the cardholder to sign for: BIN, last digits, holder's name; or null. */
    public synchronized String[] getSignatureAsked() {
        return signatureAsked;
    }

    public synchronized void dropDuringNextPayment() {
        dropDuringNextPayment = true;
    }

    /** Runs a payment (with the signature the card asked for); null when the terminal dropped off the link during it. */
    public synchronized Payment pay(long amountMinorUnits, String currency, String reference, byte[] signature) {
        if (dropDuringNextPayment) {
            dropDuringNextPayment = false;
            devices.remove(address);
            return null;
        }
        String status;
        String message;
        if (!prepared) {
            status = "ERROR";
            message = "Terminal not prepared";
        } else if (cardSummary == null || amountMinorUnits <= 0) {
            status = "ERROR";
            message = cardSummary == null ? "No card presented" : "Invalid amount";
        } else if (cardDeclined) {
            status = "DECLINED";
            message = "Declined by issuer";
        } else if (signatureAsked != null && signature == null) {
            status = "DECLINED";
            message = "Signature refused";
        } else {
            status = "APPROVED";
            message = "Approved " + amountMinorUnits + " " + currency;
        }
        Payment payment = new Payment(amountMinorUnits, currency, reference, status, message, cardSummary, signature);
        payments.add(payment);
        cardSummary = null;
        signatureAsked = null;
        return payment;
    }

    public synchronized List<Payment> getPayments() {
        return new ArrayList<>(payments);
    }
}
