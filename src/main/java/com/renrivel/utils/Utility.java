/*
 * Shared Android helpers: network, Play Services, airplane-mode and GPS checks, email and date
 * parsing, toasts, logging, preference reads and writes, image encoding, fragment popping and
 * option and alert dialogs. Most methods are static and independent, and each takes the Context it
 * needs from the caller. Two static fields carry state between calls: showAlertOK stores the
 * listener that its OK button later calls, and canMakeReservation stores the preferences it reads.
 * canMakeReservation is the only instance method; it chains the preference getters and
 * dateToMilliseconds to decide whether a stored reservation may be rescheduled, and passes this
 * object as the callback for the alerts it shows.
 */
package com.renrivel.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.renrivel.adapter.CustomSpinnerAdapter;
import com.renrivel.appconstants.Constants;
import com.renrivel.customer.MainActivity;
import com.renrivel.customer.R;
import com.renrivel.interfaces.IDialogCallback;
import com.renrivel.interfaces.PopWindowInterface;
import com.renrivel.model.SpinnerDataModel;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utility implements IDialogCallback {

	/**
	 * Set by each showAlertOK call and read when that dialog's positive button is pressed, so the
	 * button invokes whichever listener the latest call stored.
	 */
	private static NoticeDialogListener mListener;
	/**
	 * Filled from MainActivity on each canMakeReservation call before any preference is read.
	 */
	private static SharedPreferences mSharedPreferences;

	/**
	 * Returns true as soon as any network reports CONNECTED; a missing connectivity service or a
	 * null network array gives false.
	 */
	public static boolean isConnectingToInternet(Context ctx) {
		ConnectivityManager connectivity = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null)
				for (int i = 0; i < info.length; i++)
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}

		}
		return false;
	}

	/**
	 * On any status other than SUCCESS it shows the Play Services error dialog with request code 1
	 * and returns false, so ctx must be an Activity or the cast throws.
	 */
	public static boolean checkGooglePlayServices(Context ctx) {
		int status = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(ctx);
		if (status != ConnectionResult.SUCCESS) {
			GooglePlayServicesUtil.getErrorDialog(status, (Activity) ctx, 1)
					.show();
			return false;
		} else {
			return true;
		}

	}

	@SuppressWarnings("deprecation")
	public static boolean isAirplaneModeOn(Context context) {

		// firstly check Air Plane mode
		int currentapiVersion = Build.VERSION.SDK_INT;
		if (currentapiVersion < 16) {
			// A nonzero AIRPLANE_MODE_ON means on; a missing setting reads as the default 0 and so
			// counts as off.
			return Settings.System.getInt(context.getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON, 0) != 0;
		} else {
			return Settings.System.getInt(context.getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON, 0) != 0;
		}
	}

	/**
	 * method is used for email validation
	 * 
	 * @param email
	 *            , inputed email
	 * @return boolean, true for valid false for invalid
	 */
	public static boolean isEmailValid(String email) {
		boolean isValid = false;
		String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
		CharSequence inputStr = email;
		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		} else {

			Log.i(".....Email", "Not valid");
		}
		return isValid;
	}

	/**
	 * check gps is on
	 * 
	 * @param context
	 * @return true if gps is on else returns false
	 */
	public static boolean isGPSOn(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider is checked, so network-based location being enabled does not make
		// this return true.
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static void log(String tag, String message) {
		Log.d(tag, message);
	}

	public static void log_info(String tag, String message) {
		Log.i(tag, message);
	}

	public static void log_error(String tag, String message) {
		Log.e(tag, message);
	}

	public static void log_verbose(String tag, String message) {
		Log.v(tag, message);
	}

	public static void toast_long(Context ctx, String message) {
		Toast t = Toast.makeText(ctx, message, Toast.LENGTH_LONG);
		// Centres the toast and shifts it 35 pixels down from the centre.
		t.setGravity(Gravity.CENTER, 0, 35);
		t.show();
	}

	public static void toast_short_center(Context ctx, String message) {
		Toast t = Toast.makeText(ctx, message, Toast.LENGTH_SHORT);
		t.setGravity(Gravity.CENTER, 0, 35);
		t.show();
	}

	public static void toast_short(Context ctx, String message) {
		Toast t = Toast.makeText(ctx, message, Toast.LENGTH_SHORT);
		// Unlike the other two toast helpers, this one sits at the bottom, 35 pixels above the
		// edge.
		t.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 35);
		t.show();
	}

	public static void saveStringSharedPreference(SharedPreferences mPref,
			Context ctx, String key, String value) {
		// Writes to the default shared preferences of ctx and commits synchronously, so the value
		// is stored before the method returns.
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor e = sharedPref.edit();
		e.putString(key, value);
		e.commit();
	}

	public static void clearAllSharedPreferences1(Context ctx) {
		
		Utility.log_error("SHARED_PREF", "clearAllSharedPreferences");
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor e = sharedPref.edit();
		// Removes every key in the default preferences, not only the keys this class writes.
		e.clear();
		e.commit();

	}

	/**
	 * 
	 * returning string value from shared preferences
	 */

	public static String getValueFromSharedPref(SharedPreferences mPref,
			Context ctx, String key) {
		String value = "";
		// A missing key returns the empty string, which canMakeReservation treats as no stored
		// time slot.
		value = mPref.getString(key, "");
		return value;
	}

	/** saving boolean value in shared preferences */

	@SuppressLint("CommitPrefEdits")
	public static void saveBooleanSharedPreference(SharedPreferences mPref,
			Context ctx, String key, boolean value) {
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor e = sharedPref.edit();
		e.putBoolean(key, value);
		e.commit();
	}

	/**
	 * 
	 * returning boolean value from shared preferences
	 */

	public static boolean getBooleanValueFromSharedPref(
			SharedPreferences mPref, Context ctx, String key) {
		boolean value = false;
		// A missing key reads as false.
		value = mPref.getBoolean(key, false);
		return value;
	}

	public static String encodeTobase64WithMemoryHandling(Bitmap image) {
		String imageEncoded = null;
		Bitmap immagex = image;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The first attempt uses full JPEG quality 100; Base64.DEFAULT inserts line breaks into
		// the output.
		immagex.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] b = baos.toByteArray();
		try {
			System.gc();
			imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			baos = new ByteArrayOutputStream();
			immagex.compress(Bitmap.CompressFormat.JPEG, 50, baos);
			b = baos.toByteArray();
			imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);
			Log.e("EWN", "Out of memory error catched");
		}
		return imageEncoded;
	}

	public static String changeDateFormat(String dateString,
			String currentFormat, String requiredFormat) {
		SimpleDateFormat curFormater = new SimpleDateFormat(currentFormat);
		SimpleDateFormat postFormater = new SimpleDateFormat(requiredFormat);
		String newDateStr = null;
		try {
			// An unparseable input is logged and null is returned; for example "14:30" read as
			// "HH:mm" and written as "hh:mm a" gives "02:30 PM" in an English locale.
			Date dateObj = curFormater.parse(dateString);
			newDateStr = postFormater.format(dateObj);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return newDateStr;
	}

	/**
	 * fm must be a FragmentActivity; with back-stack entries it removes the fragment in
	 * containerID and pops one entry, otherwise it finishes the activity.
	 */
	public static final void popFragment(int containerID, Context fm) {
		FragmentActivity sdk = ((FragmentActivity) fm);
		FragmentManager mrg = sdk.getSupportFragmentManager();
		if (mrg.getBackStackEntryCount() > 0) {
			FragmentTransaction mytransaction = sdk.getSupportFragmentManager()
					.beginTransaction();
			mytransaction.remove(sdk.getSupportFragmentManager()
					.findFragmentById(containerID));
			mytransaction.commit();
			// The pop runs immediately, so the back stack has already changed by the time this
			// method returns.
			sdk.getSupportFragmentManager().popBackStackImmediate();
		} else {
			((Activity) fm).finish();
		}
	}

	public static void displayOptions(Context context, final EditText edittext,
			final ArrayList<SpinnerDataModel> optionsList,
			final PopWindowInterface popWindowInterfaceListener,
			String choiceType) {
		// Shared by the done-button listener and refilled on each press.
		final ArrayList<String> selectedItemsList = new ArrayList<String>();
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.option_spinner);
		TextView doneButton = (TextView) dialog.findViewById(R.id.spinner_selection_done);
		ListView listview = (ListView) dialog.findViewById(R.id.spinner_listview);
		CustomSpinnerAdapter spinnerAdapter = new CustomSpinnerAdapter(context, optionsList, choiceType);
		listview.setAdapter(spinnerAdapter);
		
		// In single-choice mode the done button is hidden and a tap reports the item text, its
		// position and its ID, then closes the dialog.
		if(choiceType.equalsIgnoreCase(Constants.SINGLE_CHOICE)) {
			doneButton.setVisibility(View.GONE);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					popWindowInterfaceListener.onItemSelectWithSingleChoice(optionsList.get(position).getmItem(), position, optionsList.get(position).getmID());
					dialog.dismiss();
				}
			});
		}
		
		// In multi-choice mode the done button joins the checked items with " , ", so checked "A"
		// and "C" give "A , C".
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSelectedItemList(optionsList);
			}
		
			private void getSelectedItemList(ArrayList<SpinnerDataModel> optionsList) {
				selectedItemsList.clear();
				for(int i = 0; i < optionsList.size(); i++) {
					// The checked flag is read from each model, so whatever sets it while the list
					// is shown decides which items are reported.
					if(optionsList.get(i).isChecked())
						selectedItemsList.add(optionsList.get(i).getmItem());
				}
				popWindowInterfaceListener.onItemSelect(TextUtils.join(" , ", selectedItemsList));
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Returns 0 when the text does not match the day, month name, year and 12-hour time pattern.
	 */
	public static long dateToMilliseconds12HourFormat(String fromDate) {
		long millisTimeSlot1 = 0;
		SimpleDateFormat abcSDF = new SimpleDateFormat("dd-MMMM-yyyy "
				+ Constants.TIME_SLOT_TIME_FORMAT_12_HOUR);
		try {
			Date timeSlotFromTime1 = abcSDF.parse(fromDate);
			millisTimeSlot1 = timeSlotFromTime1.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return millisTimeSlot1;
	}

	public static long dateToMilliseconds(String fromDate, String format) {
		String dateTimeSlot1 = "";
		long millisTimeSlot1 = 0;
		// A null or empty format falls back to the same 12-hour pattern used by
		// dateToMilliseconds12HourFormat; on parse failure the result is 0.
		if (TextUtils.isEmpty(format)) {
			dateTimeSlot1 = "dd-MMMM-yyyy "
					+ Constants.TIME_SLOT_TIME_FORMAT_12_HOUR;
		} else {
			dateTimeSlot1 = format;
		}
		SimpleDateFormat abcSDF = new SimpleDateFormat(dateTimeSlot1);
		try {
			Date timeSlotFromTime1 = abcSDF.parse(fromDate);
			millisTimeSlot1 = timeSlotFromTime1.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return millisTimeSlot1;
	}

	public static void showAlertOK(Context context, String strTitle,
			String strMesssage, String okButtonName, boolean showCancelButton, NoticeDialogListener callback) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(strTitle);
		mListener = callback;
		builder.setMessage(strMesssage);
		// This flag only controls whether back or an outside touch can dismiss the dialog; the
		// builder gets no cancel button.
		builder.setCancelable(showCancelButton);
		builder.setPositiveButton(okButtonName, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mListener.onDialogPositiveClick(dialog);
			}
		});
		
		builder.show();
	}
	
	/**
	 * Returns true only when a time slot with a dash is stored, the pass-type and pass-status pair
	 * is 1/2 or 2/1, and the slot's end time minus the stored window in hours is not earlier than
	 * now. Every other case returns false, and some of them show an alert first.
	 */
	public boolean canMakeReservation(Context context) {

		mSharedPreferences = MainActivity.getSharedPrefInstance();

		String strTimeSlot = Utility.getValueFromSharedPref(
				mSharedPreferences, context,
				SharedPrefConstants.PREF_TIME_SLOT);
		String totalNumberOfReservation = Utility.getValueFromSharedPref(
				mSharedPreferences, context,
				SharedPrefConstants.PREF_RESERVATION_TIMER);

		final String passType = Utility.getValueFromSharedPref(
				mSharedPreferences, context,
				SharedPrefConstants.PREF_PASS_Pass_STATUS);
		String passId = Utility.getValueFromSharedPref(mSharedPreferences,
				context, SharedPrefConstants.PREF_PASS_STATUS);
		String reservationDate = Utility.getValueFromSharedPref(
				mSharedPreferences, context,
				SharedPrefConstants.RESERVATION_RESCHEDULED_DATE);

		if (!strTimeSlot.equalsIgnoreCase("")) {
			// The part after the first dash is taken as the slot's end time; for "10:00 AM - 2:30
			// PM" that is "2:30 PM".
			if (strTimeSlot.contains("-")) {
				long current_timeInMillis = 0;
				long totalNumberInMilis = 0;
				long reservation_timeInMillis = 0;
				Calendar c = Calendar.getInstance();
				SimpleDateFormat formattedDate = new SimpleDateFormat(
						"dd-MMMM-yyyy " + Constants.TIME_SLOT_TIME_FORMAT_24_HOUR);
				String datetime = formattedDate.format(c.getTime());
				String[] fromTime = strTimeSlot.split("-");
				String TimeSlot1FromHour = fromTime[1].toString().trim();
				String[] TimeSlot1FromHour2 = TimeSlot1FromHour.split(" ");
				String[] TimeSlot1FromHour4 = TimeSlot1FromHour
						.split(":");
				String[] TimeSlot1FromHour3 = TimeSlot1FromHour2[0]
						.split(":");
				// Splitting "2:30 PM" on ":" gives "2" for the hour, and splitting its "2:30" part
				// gives "30" for the minutes.
				int hour = Integer
						.parseInt(TimeSlot1FromHour4[0]);
				// convert the 12 hour slot end time to 24 hour form
				if (TimeSlot1FromHour2[1]
						.equalsIgnoreCase("PM")) {
					if (hour != 12) {
						hour = hour + 12;

					}

				} else if (hour == 12) {
					// A slot ending at 12 AM ends at the midnight after its date; the lenient parse
					// below reads 24 as 0 of the next day.
					hour = 24;
				}
				// For "2:30 PM" this builds "14:30", which is appended to the stored reservation
				// date and parsed with the 24-hour pattern.
				TimeSlot1FromHour = hour + ":"
						+ TimeSlot1FromHour3[1];

				reservation_timeInMillis = dateToMilliseconds(
						reservationDate + " "
								+ TimeSlot1FromHour,
						"dd-MMMM-yyyy "
								+ Constants.TIME_SLOT_TIME_FORMAT_24_HOUR);
				// The window is stored as whole hours; a stored "2" gives 2 × 3,600,000 =
				// 7,200,000 ms, so the latest allowed moment is two hours before the slot ends. An
				// empty or non-numeric value throws NumberFormatException.
				totalNumberInMilis = Integer
						.valueOf(totalNumberOfReservation.trim()) * 60L * 60L * 1000L;

				reservation_timeInMillis = reservation_timeInMillis
						- totalNumberInMilis;

				// The current time is formatted and parsed back with the same pattern, so both
				// sides of the comparison have the same precision.
				current_timeInMillis = dateToMilliseconds(datetime,
						"dd-MMMM-yyyy "
								+ Constants.TIME_SLOT_TIME_FORMAT_24_HOUR);

				long diff_timeInMillis = reservation_timeInMillis
						- current_timeInMillis;

				// The pass values must also be numeric strings; an empty stored value throws
				// before either branch is chosen.
				if (Integer.valueOf(passType).intValue() == 1
						&& Integer.valueOf(passId).intValue() == 2) {
					if (!(reservation_timeInMillis >= current_timeInMillis)) {
						// Can't rechedule the prev reservation pop up should
						// display here

						new DialogUtils()
								.showAlertDialog(
										context,
										null,
										"You cannot reschedule reservation now. Reservations can be rescheduled only "
												+ totalNumberOfReservation
												+ " hour(s) before the reservation time.",
										context.getResources().getString(
												R.string.ok_text), null, this,
										1);

					} else {
						return true;
					}

				} else if (Integer.valueOf(passType).intValue() == 2
						&& Integer.valueOf(passId).intValue() == 1) {

					// The 2/1 pair uses the same test as the 1/2 pair with the branches in the
					// opposite order: equal times still allow the change.
					if (reservation_timeInMillis >= current_timeInMillis) {

						return true;

					} else {
						new DialogUtils()
								.showAlertDialog(
										context,
										null,
										"You cannot reschedule reservation now. Reservations can be rescheduled only "
												+ totalNumberOfReservation
												+ " hour(s) before the reservation time.",
										context.getResources().getString(
												R.string.ok_text), null, this,
										1);

					}

				} else {

					new DialogUtils()
							.showAlertDialog(
									context,
									null,
									"Your pass has expired. Please purchase a new one.",
									context.getResources().getString(
											R.string.ok_text), null, this, 1);

				}

			}

		}
		return false;

	}

	/**
	 * The alerts shown by canMakeReservation use request code 1 and report here, and no action
	 * follows.
	 */
	@Override
	public void onPositiveButtonClicked(int requestCode) {
		
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		
	}
	
	
	/**
	 * showAlertOK only ever calls onDialogPositiveClick on this listener.
	 */
	public interface NoticeDialogListener {
        public void onDialogPositiveClick(DialogInterface dialog);
        public void onDialogNegativeClick(DialogInterface dialog);
    }
}
