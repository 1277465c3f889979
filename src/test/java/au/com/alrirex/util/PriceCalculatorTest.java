/*
 * Checks tax and rounding arithmetic in Expense and PriceCalculator with worked values.
 */
package au.com.alrirex.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.support.PriceCalculator;
import au.com.alrirex.db.entity.Expense;

/** Tax contained in a price that includes it, tax added to one that does not, and rounding. */
@RunWith(RobolectricTestRunner.class)
public class PriceCalculatorTest {

	@Test
	public void anExpenseKeepsItsTaxInsideTheStoredPrice() {
		// A price of 110 at a 10 % rate holds 10 of tax: 110 - 110 / 1.1 = 10.
		Expense expense = new Expense();
		expense.setPrice(110d);
		expense.setTaxRate(10d);
		assertEquals(10d, expense.getTaxAmount(), 0.0001);
		// A null rate counts as no tax.
		expense.setTaxRate(null);
		assertEquals(0d, expense.getTaxAmount(), 0.0001);
	}

	@Test
	public void addingThenRemovingTaxGivesThePriceBackAndRoundingFollowsTheSetting() {
		// 100 plus 8 % is 108, and removing 8 % from 108 gives 100 back.
		assertEquals(108d, PriceCalculator.addTax(100d, 8d), 0.0001);
		assertEquals(100d, PriceCalculator.removeTax(108d, 8d), 0.0001);
		// With code 0, 2.5 rounds up to 3; with code 1, 1.25 rounds to 1.3, one decimal place.
		AppPreferences.setPriceRoundoffCode("0");
		assertEquals(3d, PriceCalculator.round(2.5), 0);
		AppPreferences.setPriceRoundoffCode("1");
		assertEquals(1.3d, PriceCalculator.round(1.25), 0);
	}
}
