/*
 * Builds receipt print jobs in memory and sends them over a Bluetooth serial socket to a paired
 * printer. connect2 opens the socket and records the device address, which is the only thing
 * isConnected checks. printText and append add printer command bytes and text to a shared spool
 * buffer; bufferPos tracks how far it is filled. printReceipt lays out an invoice through those
 * calls and then calls flushSpool, which copies the spool to sendBuffer and writes it through
 * writeBytes. writeBytes reconnects and retries once if the write fails.
 */
package au.com.alrirex.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import au.com.alrirex.db.entity.Adjustment;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Invoice;
import au.com.alrirex.db.entity.Payment;

import app.data.CategoryDao;
import app.support.DebugLog;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import net.tapnail.R;

public class ReceiptPrinter {

	// Bluetooth Serial Port Profile UUID
	final private static UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	
	 /**
	  * First byte of the character-size command; printText follows it with 0x21 and one size byte.
	  */
	 final private static byte HEADER_SIZE = 0x1D;
	 
	// character size selectors for printText
	private static final int SIZE_NORMAL = 0;
	/**
	 * printText turns these selectors into size bytes: 0x10 for double width, 0x01 for double
	 * height, 0x11 for both.
	 */
	private static final int SIZE_DOUBLE_WIDTH = 1;
	private static final int SIZE_DOUBLE_HEIGHT = 2;
	private static final int SIZE_DOUBLE = 3;
	 
	// return code
	public static int RESULT_SUCCESS = 1;
	/**
	 * Failure codes are negative so callers can tell them apart from the positive buffer positions
	 * that append and printText return.
	 */
	public static int RESULT_NO_ADAPTER = -1;
	public static int RESULT_CONNECT_FAILED = -2;
	public static int RESULT_BUFFER_FULL = -3;
	public static int RESULT_NOT_BONDED = -5;
	public static int RESULT_ALREADY_CONNECTED = -6;
	public static int RESULT_NOT_CONNECTED = -7;
	public static int RESULT_BT_DISABLED = -8;
	
	/**
	 * Capacity of both buffers, so a whole receipt must fit in 20000 bytes before flushSpool runs.
	 */
	private static int bufferSize = 20000;

	private BluetoothDevice device;
	private String deviceAddress;
	private BluetoothSocket socket;
	private OutputStream outputStream;
	private BluetoothAdapter adapter = null;
	/**
	 * Spool of pending bytes; bufferPos is the next free index and the count of valid bytes.
	 */
	private byte[] buffer = new byte[ReceiptPrinter.bufferSize];
	private byte[] sendBuffer = new byte[ReceiptPrinter.bufferSize];
	private int bufferPos = 0;
	
		
	/**
	 * getDefaultAdapter returns null on a device without Bluetooth, and connect2 then reports
	 * RESULT_NO_ADAPTER.
	 */
	public ReceiptPrinter() {
		adapter = BluetoothAdapter.getDefaultAdapter();
	}
	
	/**
	 * Left-pads with spaces so prices up to four integer digits line up, e.g. 5.5 becomes "
	 * 5.5" and 250.0 becomes "  250.0"; values of 10000 or more get no padding.
	 */
	private String formatPrice(Double price) {
		
		String printedPrice = "";
		if (price < 10) {
			printedPrice += "    ";
		} else if (price < 100) {
			printedPrice += "   ";
		} else if (price < 1000) {
			printedPrice += "  ";
		} else if (price < 10000) {
			printedPrice += " ";
		} 
		
		// Double.toString always shows a fractional part, so 12 prints as "12.0".
		printedPrice += price.toString();
		
		return printedPrice;
	}
	
	/**
	 * Writes only while isConnected is true, and otherwise returns without sending. After a failed
	 * write it closes the socket, reconnects to the same address and retries once. The first
	 * exception is rethrown if the reconnect fails.
	 */
	private void writeBytes(byte[] data, int length) throws IOException {

		if(this.isConnected() ){
			 try {
				outputStream = socket.getOutputStream();
				outputStream.write(data, 0, length);
				outputStream.flush();
			} catch (IOException e1) {
				// try re-connect and re-print
				DebugLog.logDebug("ReceiptPrinter", "Printing error : re-connect and retry ... ");
				String address = deviceAddress;
				try {
					socket.close();
				} catch (IOException e3) {
					e3.printStackTrace();
				}
				// Clearing the address makes isConnected false, so connect2 does not stop early
				// with RESULT_ALREADY_CONNECTED.
				deviceAddress = null;
				int ret = connect2(address);
				if(ret != RESULT_SUCCESS){
					disconnect();
					throw e1;				
				} else {
					try {
						outputStream = socket.getOutputStream();
						outputStream.write(data, 0, length);
						outputStream.flush();
					} catch (IOException e2) {
						throw e2;
					}
				}		
			}
		}
	}
	
	/**
	 * Arrays.fill zeroes the whole array, whatever length is passed.
	 */
	private static void clearBuffer(byte[] data, int length){		
		byte[] dummyBytes = new byte[length];
		Arrays.fill(data, (byte) 0); // fill with zeros
	}
	
	
	/**
	 * Connects to the printer at the given Bluetooth address.
	 * 
	 * @param address Bluetooth address of the printer
	 * @return result code
	 */
	public int connect2(String address) {
		// Checks run in order, so an open connection is reported before adapter or Bluetooth state
		// are looked at.
		if (isConnected()) return RESULT_ALREADY_CONNECTED;
		if (adapter == null) return RESULT_NO_ADAPTER;
		if (!adapter.isEnabled()) return RESULT_BT_DISABLED;
		
		device = adapter.getRemoteDevice(address);		
		
		// Only devices already paired with the phone are accepted; pairing is not started here.
		if (device.getBondState() != BluetoothDevice.BOND_BONDED) return RESULT_NOT_BONDED;
		
		try{
			socket = device.createRfcommSocketToServiceRecord(sppUuid);
			socket.connect();		
		} catch (IOException e) {
			DebugLog.logDebug("ReceiptPrinter", "Error on socket connect");
			try {
				if (socket != null) socket.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return RESULT_CONNECT_FAILED;
		}
		// The address is stored only after connect succeeds, which is what marks the printer as
		// connected.
		deviceAddress = address;
		return RESULT_SUCCESS;
	}

	/**
	 * Copies all of the bytes or none. On success it returns the new fill level, e.g. 2 after the
	 * first two-byte reset command.
	 */
	public int append(byte[] data, int length) {
		if (!isConnected()) return RESULT_NOT_CONNECTED;

		if (bufferPos + length > bufferSize) return RESULT_BUFFER_FULL;
		System.arraycopy(data, 0, buffer, bufferPos, length);
		bufferPos += length;
		return bufferPos;
	}

	/**
	 * Clears the address before closing, so isConnected reports false even if close throws.
	 */
	public void disconnect() {
		if (!isConnected()) return;
		if (socket == null) return;
		
		deviceAddress = null;		
		try {
			socket.close();
		} catch (IOException io) {
			System.err.println(io);
		} finally {
			
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return;
	}

	public boolean isConnected() {
		// Connection state comes only from the stored address, not from the socket itself.
		return StringUtil.isEmpty(deviceAddress) ? false : true;		
	}

	
	/**
	 * Spools the salon header, service, goods and voucher lines, totals, payment type and date,
	 * then flushes and clears the spool. Return codes from append and printText are not checked;
	 * when not connected nothing is spooled and flushSpool returns early.
	 */
	public void printReceipt(Invoice sale, Context context) throws IOException {

		DebugLog.logDebug("ReceiptPrinter", "build spool");		
		// ESC @ resets the printer's formatting before the receipt starts.
		byte[] b1	= {0x1B, 0x40};
	
		// Horizontal tab, line feed and form feed control bytes.
		byte[] b2 = {0x09};
		byte[] b0d = {0x0A};
		byte[] b0c = {0x0C};
		
	    append(b1, 2);
	    if( !StringUtil.isEmpty(AppPreferences.getReceiptSalonName1())){
			printText("========================\r\n", SIZE_NORMAL, false);
			printText(" "+AppPreferences.getReceiptSalonName1()+" \r\n", SIZE_NORMAL, true);
			if( !StringUtil.isEmpty(AppPreferences.getReceiptSalonName2())){
				printText(" "+AppPreferences.getReceiptSalonName2()+" \r\n", SIZE_NORMAL, true);
			}
			if( !StringUtil.isEmpty(AppPreferences.getReceiptTelNo())){
				printText(" Tel: "+AppPreferences.getReceiptTelNo()+"\r\n", SIZE_NORMAL, true);
			}
			if( !StringUtil.isEmpty(AppPreferences.getReceiptOtherInfo())){
				printText(" Business No: "+AppPreferences.getReceiptOtherInfo()+"\r\n", SIZE_NORMAL, true);
			}
			printText("========================\r\n\n", SIZE_NORMAL, false);
	    }
		
		if (sale.getServiceSaleList() != null) {
			for (Booking booking : sale.getServiceSaleList()) {
				printText("Stylist : "+booking.getStylist().getName()+"\r\n", SIZE_NORMAL, false);
				// print desc first
				if(!StringUtil.isEmpty(booking.describeServices(true))){
					printText("Service :\r\n", SIZE_NORMAL, false);
					printText(" "+booking.describeServices(true)+ "\r\n", SIZE_NORMAL, false);
				}
				// Two tabs move the price into its column after the item text.
				append(b2, 1);
				append(b2, 1);
				Double price = booking.getFee();
				printText(formatPrice(price) + "\r\n", SIZE_NORMAL, false);
			}
		}
		

		if (sale.getGoodsSaleList() != null) {
			for (Payment payment : sale.getGoodsSaleList()) {
				printText(payment.getGoods().getName()+ "\r\n", SIZE_NORMAL, false);
				printText(" * "+payment.getStylistId(), SIZE_NORMAL, false);
				append(b2, 1);
				append(b2, 1);
				Double price = payment.getFee();
				printText(formatPrice(price) + "\r\n", SIZE_NORMAL, false);
			}
		}
		

		if (sale.getVoucherSaleList() != null) {
			for (Adjustment adjustment : sale.getVoucherSaleList()) {
				printText(adjustment.getVoucher().getName() + "\r\n", SIZE_NORMAL, false);
				printText(" * 1", SIZE_NORMAL, false);
				append(b2, 1);
				append(b2, 1);
				printText(formatPrice(adjustment.getDiscount()) + "\r\n", SIZE_NORMAL, false);
			}
		}
		printText(" \r\n", SIZE_NORMAL, false);
		printText("------------------------\r\n", SIZE_NORMAL, false);

		if (AppPreferences.isTipEnabled()) {
			printText("Tip :", SIZE_NORMAL, true);
			append(b2, 1);
			append(b2, 1);
			printText(formatPrice(sale.getTipTotal()) + "\r\n", SIZE_NORMAL, true);
		}
		
		printText("Total :", SIZE_NORMAL, true);
		append(b2, 1);
		append(b2, 1);		
		Double total;
		// With tax excluded, a total of 110 and tax of 10 prints 100; with tax included it prints
		// 110.
		if (AppPreferences.isTaxInclusive()) {
			total = sale.getTotalAmount();
		} else {
			total = sale.getTotalAmount() - sale.getTaxTotal();
		}
		printText(formatPrice(total) + "\r\n", SIZE_NORMAL, true);

		String taxText = context.getString(AppPreferences.isTaxInclusive() ? R.string.tax_include : R.string.excluded);
		printText(" (" + sale.getTaxTotal()+" "+taxText + ") \r\n", SIZE_NORMAL, false);

		printText("Adjustment : ", SIZE_NORMAL, true);
		printText("-" + Double.toString(sale.getVoucherRedeemTotal()) + "\r\n", SIZE_NORMAL, true);
		printText("Payment : ", SIZE_NORMAL, true);
		// Amount paid is the total less redeemed vouchers, e.g. 110 - 20 prints 90.0.
		printText(Double.toString(sale.getTotalAmount() - sale.getVoucherRedeemTotal()) + "\r\n", SIZE_NORMAL, true); // payment amount
		
		if (sale.getPaymentTypeCode() != null) {
			printText("Type : " + CategoryDao.findById(Integer.valueOf(sale.getPaymentTypeCode())).getName() + "\r\n", SIZE_NORMAL, false);
		}
		
		printText("------------------------\r\n", SIZE_NORMAL, false);
		// The date printed is the time of printing, not a date taken from the invoice.
		DateFormatter df = new DateFormatter("yyyy-MM-dd", Locale.US);
		String date = df.format(new Date());
		printText("           " + date + "\r\n", SIZE_NORMAL, false); // date
		if (sale.getInvoiceNumber() != null) {
			printText("           No : " + sale.getInvoiceNumber() + "\r\n", SIZE_NORMAL, false);
		}
		// Three line feeds move the last line past the tear bar before the form feed.
		append(b0d, 1);
		append(b0d, 1);
		append(b0d, 1);
		append(b0c, 1);
		DebugLog.logDebug("ReceiptPrinter", "print spool");
		
		try {
			flushSpool(true);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}	
		
		DebugLog.logDebug("ReceiptPrinter", "finish print");
	}
	
	
	/**
	 * Copies bufferPos bytes into sendBuffer, writes them, and returns 1 after a pause.
	 */
	public int flushSpool(boolean doClear) throws IOException {
		if (!isConnected()) return RESULT_NOT_CONNECTED;
		int startPos = 0;
		int pos;
		int sendBufferPos = startPos;
		
		for(pos=0; pos < bufferPos; pos++){
			sendBuffer[sendBufferPos++] = buffer[pos];
		}
		
		try {
			writeBytes(sendBuffer, sendBufferPos);
		} finally {
			// clear spool
			if(doClear){
				// Runs in finally, so the spool is emptied even when the write throws.
				clearBuffer(buffer, sendBufferPos);
				bufferPos = 0;
			}
		}
		
		try {
			// Waits 100 ms per started 1000 bytes, e.g. 2500 bytes gives (2+1)*100 = 300 ms,
			// giving the printer time to work through the data.
			Thread.sleep((sendBufferPos/1000+1)*100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		return 1;		
	}
	
	/**
	 * Spools a size command, a bold command and the encoded text, and returns the new bufferPos or
	 * a failure code.
	 */
	public int printText(String text, int size, boolean bold) {
		if (!isConnected()) return RESULT_NOT_CONNECTED;
		byte[] textBytes;
		
		try {
			// Text is sent as Shift_JIS bytes, falling back to the platform charset if that
			// encoding is unavailable.
			textBytes = text.getBytes("Shift_JIS");
		} catch (UnsupportedEncodingException e) {
			textBytes = text.getBytes(Charset.defaultCharset());
		}
		
		// GS ! n sets the character size for the text that follows.
		buffer[bufferPos++] = HEADER_SIZE;
		buffer[bufferPos++] =  (byte)0x21;
		
		// character size
		switch (size) {
		case SIZE_NORMAL:
			buffer[bufferPos++] = (byte)0x00;
			break;
		case SIZE_DOUBLE_WIDTH:
			buffer[bufferPos++] = (byte)0x10;
			break;
		case SIZE_DOUBLE_HEIGHT:
			buffer[bufferPos++] = (byte)0x01;
			break;	
		case SIZE_DOUBLE:
			buffer[bufferPos++] = (byte)0x11;
			break; 
		// An unknown size leaves the command without its size byte.
		default:
			break;
		} 	
		
		// bold
        buffer[bufferPos++] = (byte)0x1B; 
        // ESC E n turns bold on with 1 and off with 0.
        buffer[bufferPos++] = (byte)0x45; 
		if(bold)
            buffer[bufferPos++] = (byte)0x01;
        else
            buffer[bufferPos++] = (byte)0x00;
		
		
		// Rolls back the six command bytes, e.g. at bufferPos 19990 a 10-byte text reaches 19996 +
		// 10 > 20000, so bufferPos returns to 19990.
		if(textBytes.length+bufferPos > bufferSize){
			bufferPos = bufferPos - 6;
			return RESULT_BUFFER_FULL;
		}
		
		System.arraycopy(textBytes, 0, buffer, bufferPos, textBytes.length);
		bufferPos += textBytes.length;

		return bufferPos;
	}

}
