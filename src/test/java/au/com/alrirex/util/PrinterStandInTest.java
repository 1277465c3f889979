package au.com.alrirex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.epson.eposprint.Builder;
import com.epson.eposprint.Print;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import au.com.alrirex.db.entity.Invoice;
import net.tapnail.host.printer.EpsonPrinterDevice;

/** A receipt printed on the Epson ePOS printer stand-in (the host side of J11 / J26). */
@RunWith(RobolectricTestRunner.class)
public class PrinterStandInTest {

	@Test
	public void theDemoReceiptReachesThePrinterAndIsCut() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		EpsonPrinterDevice printer = EpsonPrinterDevice.connect("192.168.0.50", "TM-T20");
		Builder builder = new Builder("TM-T20", Builder.LANG_EN, context);
		Invoice sale = ReceiptBuilder.createDemoSale(context);
		new ReceiptBuilder(builder).buildPlainReceipt(context, sale);

		Print print = new Print(context);
		print.openPrinter(0, "192.168.0.50", 0, 5000);
		int[] status = new int[1];
		print.sendData(builder, 6000, status, new int[1]);
		builder.clearCommandBuffer();
		builder.addCut(1);
		print.sendData(builder, 6000, status, new int[1]);
		print.closePrinter();

		List<String> printed = printer.getPrinted();
		assertEquals(2, printed.size());
		assertTrue(printed.get(0), printed.get(0).length() > 0);
		assertTrue(printed.get(1).contains("cut"));
		assertEquals(0, status[0]);
	}
}
