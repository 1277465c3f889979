package app.db;

import android.content.Context;

import app.data.CustomerMgr;
import app.data.DatabaseHolder;
import app.data.DbUtils;
import app.data.GoodsMasterMgr;
import app.data.ProductDao;
import app.data.StylistMgr;
import app.data.TaxRateMgr;
import app.support.DebugLog;
import app.support.ServiceRepository;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.Goods;
import au.com.alrirex.db.entity.RateType;
import au.com.alrirex.db.entity.ServiceMenuMaster;
import au.com.alrirex.db.entity.WeeklySchedule;
import au.com.alrirex.util.AppPreferences;
import net.tapnail.R;

/**
 * Demo data of a first launch and of the reset screen: a stylist working the shop's opening hours,
 * three service menus, three customers and three goods. Written through the managers, so the rows
 * are the same as ones entered on the screens (the reset screen finds them by their first ids).
 */
public class InitialSetup {

	private static final String TAG = "InitialSetup";

	/** True while the database holds no customer, stylist, service menu or goods yet. */
	public boolean isRequired() {
		return DbUtils.countRows("CUSTOMER", DatabaseHolder.database) == 0
				&& DbUtils.countRows("STYLIST", DatabaseHolder.database) == 0
				&& DbUtils.countRows("SERVICE_MENU_MASTER", DatabaseHolder.database) == 0
				&& DbUtils.countRows("GOODS_MASTER", DatabaseHolder.database) == 0;
	}

	/** First launch: adds the demo data. */
	public void execute(Context context) {
		DebugLog.logDebug(TAG, "initial setup");
		addDemoData(context);
	}

	public void addDemoData(Context context) {
		WeeklySchedule stylist = new WeeklySchedule();
		stylist.setName(context.getString(R.string.demo_stylist_1));
		// a day flag marks the stylist's day off (the stylist screen stores it so): none here, the
		// shop's own closed days apply
		stylist.setMonFlg(false);
		stylist.setTueFlg(false);
		stylist.setWedFlg(false);
		stylist.setThuFlg(false);
		stylist.setFriFlg(false);
		stylist.setSatFlg(false);
		stylist.setSunFlg(false);
		stylist.setMonStart(AppPreferences.getMonOpenTime());
		stylist.setMonEnd(AppPreferences.getMonCloseTime());
		stylist.setTueStart(AppPreferences.getTueOpenTime());
		stylist.setTueEnd(AppPreferences.getTueCloseTime());
		stylist.setWedStart(AppPreferences.getWedOpenTime());
		stylist.setWedEnd(AppPreferences.getWedCloseTime());
		stylist.setThuStart(AppPreferences.getThuOpenTime());
		stylist.setThuEnd(AppPreferences.getThuCloseTime());
		stylist.setFriStart(AppPreferences.getFriOpenTime());
		stylist.setFriEnd(AppPreferences.getFriCloseTime());
		stylist.setSatStart(AppPreferences.getSatOpenTime());
		stylist.setSatEnd(AppPreferences.getSatCloseTime());
		stylist.setSunStart(AppPreferences.getSunOpenTime());
		stylist.setSunEnd(AppPreferences.getSunCloseTime());
		StylistMgr.register(stylist);

		int[] menus = { R.string.demo_menu_1, R.string.demo_menu_2, R.string.demo_menu_3 };
		// every service menu shows an icon (a drawable named in ICON)
		String[] icons = { "sm_nail_01.png", "sm_beauty_01.png", "sm_style_01.png" };
		int[] fees = { R.string.demo_menu_fee_1_1, R.string.demo_menu_fee_2_1, R.string.demo_menu_fee_3_1 };
		for (int i = 0; i < menus.length; i++) {
			ServiceMenuMaster menu = new ServiceMenuMaster();
			menu.setMenu(context.getString(menus[i]));
			menu.setIcon(icons[i]);
			menu.setPrice(Double.valueOf(context.getString(fees[i])));
			menu.setDefaultLength(1.0);
			menu.setShowShortcut(true);
			ProductDao.insert(menu);
		}

		int[] users = { R.string.demo_user_1, R.string.demo_user_2, R.string.demo_user_3 };
		int[] addresses = { R.string.demo_user_address_1, R.string.demo_user_address_2, 0 };
		for (int i = 0; i < users.length; i++) {
			Customer customer = new Customer();
			customer.setName(context.getString(users[i]));
			if (addresses[i] != 0) {
				customer.setAddress(context.getString(addresses[i]));
			}
			CustomerMgr.register(customer);
		}

		Integer taxRateId = null;
		for (RateType rate : TaxRateMgr.findAll(true)) {
			if (taxRateId == null || rate.isGoodsDefaultFlg()) {
				taxRateId = rate.getId();
			}
		}
		int[] goodsNames = { R.string.demo_goods_name_1, R.string.demo_goods_name_2, R.string.demo_goods_name_3 };
		int[] goodsFees = { R.string.demo_goods_fee_1, R.string.demo_goods_fee_2, R.string.demo_goods_fee_3 };
		for (int i = 0; i < goodsNames.length; i++) {
			Goods goods = new Goods();
			goods.setName(context.getString(goodsNames[i]));
			goods.setPrice(Double.valueOf(context.getString(goodsFees[i])));
			goods.setTaxRateId(taxRateId);
			goods.setStock(10);
			GoodsMasterMgr.insert(goods);
		}
		ServiceRepository.refresh();
	}
}
