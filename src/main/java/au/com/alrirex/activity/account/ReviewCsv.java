/*
 * Turns rows the caller has already built into a CSV file named after the hosting
 * TermReviewActivity's date range, then hands the file to ConfirmHelper to open. A write failure
 * is shown as a message, and nothing is opened.
 */
package au.com.alrirex.activity.account;

import au.com.alrirex.activity.TermReviewActivity;
import au.com.alrirex.util.DateFormatter;
import au.com.alrirex.util.FileUtil;
import au.com.alrirex.util.StringUtil;

import base.BaseFragment;

import com.opencsv.CSVWriter;

import ui.ConfirmHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Locale;

/**
 * Writes a review list as PREFIX_start_to_end.csv in the export folder and opens it.
 */
class ReviewCsv {

	static void export(BaseFragment fragment, String prefix, List<String[]> rows) {
		// The cast ties export to fragments hosted by TermReviewActivity; any other host throws
		// ClassCastException here.
		TermReviewActivity activity = (TermReviewActivity)fragment.getActivity();
		DateFormatter df = new DateFormatter("yyyyMMdd", Locale.US);
		// The name joins prefix, start date and end date, both as yyyyMMdd, with _ and _to_, and
		// the whole name then passes through sanitizeFileName.
		File file = new File(FileUtil.getSecondaryDir(), StringUtil.sanitizeFileName(prefix + "_"
				+ df.format(activity.getStartDate()) + "_to_" + df.format(activity.getEndDate()) + ".csv"));
		try {
			CSVWriter writer = new CSVWriter(new OutputStreamWriter(new FileOutputStream(file)));
			try {
				writer.writeAll(rows);
			} finally {
				// close sits in finally so the stream is released even when writeAll throws; that
				// IOException then reaches the catch below.
				writer.close();
			}
		} catch (IOException e) {
			fragment.showMessage(e.getMessage());
			// Returning here keeps a failed or partial file from being opened.
			return;
		}
		ConfirmHelper.openFile(activity, file);
	}
}
