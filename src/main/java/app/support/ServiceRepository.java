package app.support;

import app.data.ProductDao;
import app.data.StylistMgr;
import app.data.TaxRateMgr;

import au.com.alrirex.db.entity.RateType;
import au.com.alrirex.db.entity.ServiceMenuMaster;
import au.com.alrirex.db.entity.WeeklySchedule;

import java.util.ArrayList;
import java.util.List;

/**
 * Cache of the master data most screens read: stylists, service menus and tax rates. Loaded from
 * the data managers on first use; {@link #refresh()} drops it after a change.
 */
public class ServiceRepository {

	private static List<WeeklySchedule> stylists;
	private static List<ServiceMenuMaster> menus;
	private static List<RateType> taxRates;

	public static synchronized void refresh() {
		stylists = null;
		menus = null;
		taxRates = null;
	}

	/** Active stylists in view order. */
	public static synchronized List<WeeklySchedule> getStylists() {
		if (stylists == null) stylists = StylistMgr.listActive();
		return stylists;
	}

	// every menu, deleted ones too, so old bookings still find theirs
	private static synchronized List<ServiceMenuMaster> menus() {
		if (menus == null) menus = ProductDao.listAll();
		return menus;
	}

	/** Active service menus in view order. */
	public static synchronized List<ServiceMenuMaster> listAll() {
		List<ServiceMenuMaster> list = new ArrayList<>();
		for (ServiceMenuMaster m : menus()) {
			if (m.isActive()) list.add(m);
		}
		return list;
	}

	public static synchronized ServiceMenuMaster findById(Integer id) {
		for (ServiceMenuMaster m : menus()) {
			if (m.getId() != null && m.getId().equals(id)) return m;
		}
		return null;
	}

	/** Active tax rates in view order. */
	public static synchronized List<RateType> getTaxRates() {
		if (taxRates == null) taxRates = TaxRateMgr.findAll(true);
		return taxRates;
	}

	/** The rate flagged as the services' default (else the tax-free rate, else the first). */
	public static synchronized RateType getDefaultTaxRate() {
		for (RateType r : getTaxRates()) {
			if (r.isServiceDefaultFlg()) return r;
		}
		return fallbackRate();
	}

	/** The rate flagged as the goods' default (else the tax-free rate, else the first). */
	public static synchronized RateType getAlternateDefaultTaxRate() {
		for (RateType r : getTaxRates()) {
			if (r.isGoodsDefaultFlg()) return r;
		}
		return fallbackRate();
	}

	/** The first rate of 0%. */
	public static synchronized RateType getTaxFreeRate() {
		for (RateType r : getTaxRates()) {
			if (r.getRate() != null && r.getRate() == 0d) return r;
		}
		return null;
	}

	private static RateType fallbackRate() {
		RateType free = getTaxFreeRate();
		if (free != null) return free;
		return getTaxRates().isEmpty() ? null : getTaxRates().get(0);
	}
}
