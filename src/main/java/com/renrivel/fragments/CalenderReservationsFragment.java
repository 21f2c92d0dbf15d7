/*
 * Lets a rider pick a day on a month grid, then a route, a boarding point and a time slot, and
 * then either books a seat (buying a pass first when needed) or reschedules an existing
 * reservation. initialization seeds the starting state from the fragment arguments and shared
 * preferences, callWebService loads every route run into routeHashMap, and onResponse chooses the
 * current run for the boarding date. Each picker reports its choice through
 * onItemSelectWithSingleChoice, which reads whichFieldClicked to know which field opened the list.
 * The reserve button leads to a disclaimer dialog, and agreeing ends in buyPass or
 * hitRescheduleReservationWB; a success reply to the latter clears the back stack. When the screen
 * is opened to view a reservation it stays read-only until the action bar's reschedule button
 * calls onPressRescheduleButton.
 */
package com.renrivel.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.renrivel.adapter.CalenderAdapter;
import com.renrivel.appconstants.Constants;
import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.LoginActivity;
import com.renrivel.customer.PassTicketHistoryActivity;
import com.renrivel.customer.R;
import com.renrivel.interfaces.ICalenderDataCallback;
import com.renrivel.interfaces.IDialogCallback;
import com.renrivel.interfaces.IRescheduleButtonCallback;
import com.renrivel.interfaces.PopWindowInterface;
import com.renrivel.model.CalenderDataBoardingPoints;
import com.renrivel.model.CalenderDataModel;
import com.renrivel.model.CalenderTimeSlots;
import com.renrivel.model.HomeCalendarRoutesEventsModel;
import com.renrivel.model.SpinnerDataModel;
import com.renrivel.utility.SendXmlAsync;
import com.renrivel.utility.XmlListener;
import com.renrivel.utils.APP_CONSTANTS;
import com.renrivel.utils.DialogUtils;
import com.renrivel.utils.PaymentWithoutCardDetailsUtil;
import com.renrivel.utils.SharedPrefConstants;
import com.renrivel.utils.URL;
import com.renrivel.utils.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalenderReservationsFragment extends Fragment implements View.OnClickListener, XmlListener, ICalenderDataCallback, PopWindowInterface,IDialogCallback, IRescheduleButtonCallback {

	/**
	 * Inflated once and kept, so later onCreateView calls on the same instance return it without
	 * running initialization or the web call again.
	 */
	private View view;
	private EditText edt_boarding, edt_time_slot, edt_route_name;
	private TextView txt_route_time_value, txt_total_seats, txt_reservation_status;
	/**
	 * Working calendar; setGridCellAdapterToDate moves it to day 1 of the shown month, and it is
	 * used only to build the header text.
	 */
	private Calendar mCalender;
	private GridView calendarView;
	private ImageButton btnLastMonth, btnNextMonth;
	private TextView txtCurrentMonth;
	private CalenderAdapter adapter;
	/**
	 * month is 1-based (1 to 12), unlike Calendar.MONTH; together with year it is the month the
	 * grid shows and the month the arrow buttons step from.
	 */
	private int month, year;
	private int day;
	private ArrayList<SpinnerDataModel> boardingSpinnerLst = new ArrayList<SpinnerDataModel>();
	private ArrayList<SpinnerDataModel> timeSlotSpinnerLst = new ArrayList<SpinnerDataModel>();
	private ArrayList<SpinnerDataModel> routeSpinnerLst = new ArrayList<SpinnerDataModel>();
	private Button btnReserveSeat;
	private LinearLayout ln_calender_detail;
	private Bundle mBundle;
	/**
	 * Index of the chosen time slot in the slot list. 100 means no slot has been chosen, and a
	 * route change resets it to that value.
	 */
	private int POS_TimeSlot = 100;
	private SharedPreferences mSharedPreferences;
	private int whichFieldClicked = 0; // 0 - means boarding points, 1 - means time slot, 2 - means routes
	/**
	 * The route run (a route id on one date) the pickers work on. It supplies the boarding points
	 * and time slots and the route id sent to the server, and stays null until a run is matched or
	 * chosen.
	 */
	private CalenderDataModel calenderDataModel;
	/**
	 * Keyed by route id, so one route running on several dates keeps one entry per date. It is
	 * cleared and refilled in place on each calendar response rather than replaced, and it is the
	 * same instance handed to each CalenderAdapter.
	 */
	private Multimap<String, CalenderDataModel> routeHashMap = ArrayListMultimap.create();
	private String fromScreen = "";
	/**
	 * boardingDate holds dd-MMMM-yyyy text, the same format route dates are converted to in
	 * onResponse, so plain string equality finds the runs of a day.
	 */
	private String stopID = "", timeSlot = "", boardingDate = "", route_date = "";
	private String passIDStr = "1";
	/**
	 * null means the rider must buy a pass before booking; any other value sends the booking
	 * straight to the server. An empty string is turned into null in onClick before that request.
	 */
	private String sharedPassTempPassID = "";
	private String promoCouponCodeStr = "";
	/**
	 * Set from the "from_see_reservations" argument; while true the screen only displays the
	 * stored reservation.
	 */
	private boolean bIsCameFromSeeReservationTap = false;
	private String routeID = "";
	private String passCount = "";
	private String passforAll = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the first call builds the UI; the month starts at the current date and
		// initialization may move it.
		if (view == null) {
			view = inflater.inflate(R.layout.activity_custom_calender, container, false);
			mCalender = Calendar.getInstance(Locale.getDefault());
			// Calendar.MONTH is zero-based, so 1 is added to keep month in the 1 to 12 range used
			// everywhere in this class.
			month = mCalender.get(Calendar.MONTH) + 1;
			year = mCalender.get(Calendar.YEAR);
			initialization();
			// load the calendar data only if not opened to view an existing reservation

				if (!bIsCameFromSeeReservationTap) {
					// This must follow initialization, because that is where
					// bIsCameFromSeeReservationTap is read from the arguments.
					callWebService();
				}

		}
		return view;
	}

	/**
	 * Do init stuff
	 */
	private void initialization() {
		Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/gotham.ttf");
		ln_calender_detail = (LinearLayout) view.findViewById(R.id.ln_calender_detail);
		calendarView = (GridView) view.findViewById(R.id.grid_calender_view);
		btnLastMonth = (ImageButton) view.findViewById(R.id.btn_last_month);
		btnNextMonth = (ImageButton) view.findViewById(R.id.btn_next_month);
		txtCurrentMonth = (TextView) view.findViewById(R.id.txt_current_month);
		txt_route_time_value = (TextView) view.findViewById(R.id.txt_route_time_value);
		TextView txtBoardingLabel = (TextView) view.findViewById(R.id.txt_boarding_label);
		TextView txtTimeSlot = (TextView) view.findViewById(R.id.txt_time_slot);
		txt_total_seats = (TextView) view.findViewById(R.id.txt_total_seats);
		edt_boarding = (EditText) view.findViewById(R.id.edt_boarding);
		edt_time_slot = (EditText) view.findViewById(R.id.edt_time_slot);
		edt_route_name = (EditText) view.findViewById(R.id.edt_route_name);
		btnReserveSeat = (Button) view.findViewById(R.id.btn_reserve_seat);
		txt_reservation_status = (TextView) view.findViewById(R.id.txt_reservation_expired);
		TextView txtRouteName = (TextView) view.findViewById(R.id.txt_route_name);
		TextView txtRouteTime = (TextView) view.findViewById(R.id.txt_route_time);
		// assigning listeners
		btnReserveSeat.setOnClickListener(this);
		edt_boarding.setOnClickListener(this);
		edt_time_slot.setOnClickListener(this);
		edt_route_name.setOnClickListener(this);
		// assigning fonts
		btnReserveSeat.setTypeface(typeface);
		txtRouteName.setTypeface(typeface);
		txtRouteTime.setTypeface(typeface);
		edt_route_name.setTypeface(typeface);
		txt_route_time_value.setTypeface(typeface);
		txtBoardingLabel.setTypeface(typeface);
		txtTimeSlot.setTypeface(typeface);
		txt_total_seats.setTypeface(typeface);
		txt_reservation_status.setTypeface(typeface);

		edt_boarding.setTypeface(typeface);
		edt_time_slot.setTypeface(typeface);


		// With no arguments only the current month is shown; mSharedPreferences is assigned only
		// inside this block, from whichever host activity is present.
		mBundle = getArguments();
		if (mBundle != null) {
			if (getActivity() instanceof HomeActivity) {
				if (getActivity() instanceof HomeActivity) {
					((HomeActivity) getActivity()).setActionBarTitle(getString(R.string.reservation), false);
					mSharedPreferences = ((HomeActivity) getActivity()).getSharedPrefInstance();
				}
			} else {
				if (getActivity() instanceof LoginActivity) {
					((LoginActivity) getActivity()).setActionBarTitle(getString(R.string.reservation), false);
					mSharedPreferences = ((LoginActivity) getActivity()).getSharedPrefInstance();
				}
			}

			// A separate check rather than an else branch, so a PassTicketHistoryActivity host
			// also sets its title and supplies the preferences.
			if (getActivity() instanceof PassTicketHistoryActivity) {
				((PassTicketHistoryActivity) getActivity()).setTitleText(getString(R.string.reservation));
				mSharedPreferences = ((PassTicketHistoryActivity) getActivity()).getSharedPrefInstance();
			}

			// Either value can be null when the argument is absent; a null sharedPassTempPassID
			// later routes the booking through buyPass.
			sharedPassTempPassID = mBundle.getString("shareable_temp_pass_id");
			passIDStr = mBundle.getString("pass_id");
			// A pass with no seat yet reserves one on the rider's own pass.
			if (mBundle.getString(APP_CONSTANTS.SEAT_NOT_RESERVED) != null) {
				passIDStr = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_ID);
				sharedPassTempPassID = "";
			}
			promoCouponCodeStr = mBundle.getString("couponCode");
			fromScreen = mBundle.getString("from_screen");

			passCount = mBundle.getString("pass_count");
			passforAll = mBundle.getString("passforAll");
			// The stored route id is the default; an experience opened from the home calendar
			// replaces it with the id in the arguments below.
			routeID = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_RESERVATION_ROUTE_ID);
			boardingDate = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_BOARDING_DATE);

			// For an experience the grid opens on the month of the experience's date instead of
			// the current month.
			if (mBundle.getBoolean(APP_CONSTANTS.FROM_EXPERIENCE)) {

				if (!TextUtils.isEmpty(boardingDate)) {

					SimpleDateFormat initDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

					try {
						if (mBundle.getString(APP_CONSTANTS.EVENT_START_DATE) != null && !mBundle.getString(APP_CONSTANTS.EVENT_START_DATE).equalsIgnoreCase(""))
						{
							initDateFormat.parse(mBundle.getString(APP_CONSTANTS.EVENT_START_DATE));
						}
						if (mBundle.getString(APP_CONSTANTS.EVENT_END_DATE) != null && !mBundle.getString(APP_CONSTANTS.EVENT_END_DATE).equalsIgnoreCase(""))
						{
							initDateFormat.parse(mBundle.getString(APP_CONSTANTS.EVENT_END_DATE));
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}


					Date date = null;
					SimpleDateFormat format = new SimpleDateFormat("dd-MMMM-yyyy");
					try {
						// A route date from the home calendar wins, and its route id comes with
						// it; otherwise the stored route id and boarding date are used, both in
						// dd-MMMM-yyyy.
						if (mBundle.getString(APP_CONSTANTS.HOME_CALENDAR_ROUTE_DATE) != null && !TextUtils.isEmpty(mBundle.getString(APP_CONSTANTS.HOME_CALENDAR_ROUTE_DATE))) {
							routeID = mBundle.getString(APP_CONSTANTS.ROUTE_ID);
							date = format.parse(mBundle.getString(APP_CONSTANTS.HOME_CALENDAR_ROUTE_DATE));

						} else {
							routeID = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_RESERVATION_ROUTE_ID);

							date = format.parse(boardingDate);
						}

					} catch (ParseException e) {
						e.printStackTrace();
					}
					// "MM" gives the two-digit month of the parsed date, for example "03", which
					// parseInt turns into 3.
					SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
					// The month and year fields come from the parsed date, so the arrows step from it.
					month = Integer.parseInt(monthFormat.format(date));
					year = Integer.parseInt(new SimpleDateFormat("yyyy").format(date));
					setGridCellAdapterToDate(month, year);
				}

			} else {
				// Not an experience: the grid shows the current month set in onCreateView.
				setGridCellAdapterToDate(month, year);
			}

			// The stored route name fills the route field, the stored route time fills the time
			// text and the stored boarding name fills the boarding field in the read-only and
			// pass-history cases below.
			String boardingValue = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_ROUTE_NAME);
			String timeSlotValue = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_ROUTE_TIME);
			timeSlot = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_TIME_SLOT);
			stopID = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_STOP_ID);
			String boardingName = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_BOARDING_NAME);

			// save the boarding date as the initially selected date
			Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.RESERVATION_RESCHEDULED_DATE, boardingDate);

			// Defaults to false when the argument is missing, which keeps the normal editable
			// flow.
			bIsCameFromSeeReservationTap = mBundle.getBoolean("from_see_reservations", false);

			// showing reservation expired status.
			showReservationExpiredStatus();

			// Read-only mode: tapping dates does nothing, the arrows and reserve button are
			// hidden, and the pickers lose their listeners until onPressRescheduleButton restores
			// them.
			if (bIsCameFromSeeReservationTap) { // came from see reservations TAP .
				calendarView.setOnItemClickListener(null);

				if (getActivity() instanceof HomeActivity) {
					// show the "Reschedule" button in the action bar and move the calendar to the boarding date's month.
					if (getActivity() instanceof HomeActivity) {
						((HomeActivity) getActivity()).showHideRescheduleReservationButton(true, this);
					}
					// Parses the stored boarding date so the grid opens on the month of the
					// reservation being viewed.
					Date date = null;
					SimpleDateFormat format = new SimpleDateFormat("dd-MMMM-yyyy");
					try {
						date = format.parse(boardingDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
					month = Integer.parseInt(monthFormat.format(date));
					year = Integer.parseInt(new SimpleDateFormat("yyyy").format(date));
					setGridCellAdapterToDate(month, year);
				} else {
					if (getActivity() instanceof LoginActivity) {
						// show the "Reschedule" button in the action bar.
						((LoginActivity) getActivity()).showHideRescheduleReservationButton(true, this);
					}
				}


				// reserve button, month navigation and field selection are hidden/disabled

				btnReserveSeat.setVisibility(View.GONE);
				// The detail panel is shown with the stored reservation's route, boarding point
				// and time slot.
				ln_calender_detail.setVisibility(View.VISIBLE);
				edt_boarding.setText(boardingName);
				edt_time_slot.setText(timeSlot);
				btnNextMonth.setVisibility(View.INVISIBLE);
				btnLastMonth.setVisibility(View.INVISIBLE);
				edt_route_name.setText(boardingValue);
				edt_route_name.setOnClickListener(null);
				edt_time_slot.setOnClickListener(null);
				edt_boarding.setOnClickListener(null);
				txt_route_time_value.setText(timeSlotValue);
				// The rider's own stored pass id is used for any later reschedule from this view.
				passIDStr = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_ID);
			} else {

				if (getActivity() instanceof HomeActivity) {
					// hide the "Reschedule" button in the action bar.
					if (getActivity() instanceof HomeActivity) {
						((HomeActivity) getActivity()).showHideRescheduleReservationButton(false, this);
					}
				} else {
					if (getActivity() instanceof LoginActivity) {
						((LoginActivity) getActivity()).showHideRescheduleReservationButton(false, this);
					}
				}

				// Opened from pass history: the stored values are prefilled and the button is
				// relabelled. Its text is what onClick and onPositiveButtonClicked compare to
				// choose between booking and rescheduling.
				if (mBundle.getBoolean("from_pass_history")) {
					ln_calender_detail.setVisibility(View.VISIBLE);
					edt_boarding.setText(boardingName);
					edt_time_slot.setText(timeSlot);
					edt_route_name.setText(boardingValue);
					txt_route_time_value.setText(timeSlotValue);
					edt_route_name.setEnabled(true);
					btnReserveSeat.setText(getActivity().getResources().getString(R.string.reschedule));
					passIDStr = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_ID);
				}
			}

		} else {
			// No arguments: the grid shows the current month.
			setGridCellAdapterToDate(month, year);
		}

		// The arrows get listeners in every case; read-only mode hides them instead of removing
		// the listeners.
		btnLastMonth.setOnClickListener(this);
		btnNextMonth.setOnClickListener(this);

	}

	/**
	 * Shows the given month of the given year in the calendar grid.
	 *
	 * @param month month, 1 to 12
	 * @param year  year
	 */
	private void setGridCellAdapterToDate(int month, int year) {
		// Builds a new adapter on each month change rather than updating the old one, and passes
		// it the shared routeHashMap.
		Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/gotham.ttf");

		// The adapter's last argument is 0 under HomeActivity and 1 otherwise.
		if (getActivity() instanceof HomeActivity) {
			adapter = new CalenderAdapter(getActivity(), month, year, this, routeHashMap, 0);
		} else {
			adapter = new CalenderAdapter(getActivity(), month, year, this, routeHashMap, 1);
		}
		// month - 1 converts back to zero-based; the day of month is set to 1, which every
		// month has.
		mCalender.set(year, month - 1, 1);
		// The header reads like "March 2024", with the month name in the default locale.
		txtCurrentMonth.setText(DateFormat.format("MMMM yyyy", mCalender.getTime()));
		txtCurrentMonth.setTypeface(typeface);
		adapter.notifyDataSetChanged();
		calendarView.setAdapter(adapter);
	}

	/**
	 * get calender screen details
	 */
	public void callWebService() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("deviceType", "1");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The trailing 0 is the request code that onResponse checks to parse the calendar data.
		new SendXmlAsync(URL.BASE_URL + "Service/calenderdata", jsonObject.toString(), this, getActivity(), true, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_last_month:
				// Stepping back from month 1 wraps to month 12 of the previous year; for example 1
				// in 2024 becomes 12 in 2023.
				if (month <= 1) {
					month = 12;
					year--;
				} else {
					month--;
				}
				setGridCellAdapterToDate(month, year);
				break;

			case R.id.btn_next_month:
				// Stepping forward from month 12 wraps to month 1 of the next year; for example 12
				// in 2024 becomes 1 in 2025.
				if (month > 11) {
					month = 1;
					year++;
				} else {
					month++;
				}
				setGridCellAdapterToDate(month, year);
				break;

			case R.id.btn_reserve_seat:

				// The boarding point is checked first, then the time slot; only one toast is shown
				// per tap.
				if (edt_boarding.getText().toString().equalsIgnoreCase("")) {
					Utility.toast_short(getActivity(), getActivity().getResources().getString(R.string.boarding_point_empty));
				} else if (edt_time_slot.getText().toString().equalsIgnoreCase("")) {
					Utility.toast_short(getActivity(), getActivity().getResources().getString(R.string.time_slot_empty));
				} else {
					// "showDisclaimer" in this preference makes the disclaimer appear before any
					// booking request.
					String isForSignupOrHomePress = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.FROM_SIGNUP_OR_HOME);
					String disclaimerValue = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_DISCLAIMER);
					if (Utility.getBooleanValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_PASS_PURCHASED)
							&& !Utility.getBooleanValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_PASS_PURCHASED)) {

						if (isForSignupOrHomePress.equalsIgnoreCase("showDisclaimer")) {
							new DialogUtils().showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.disclaimer_label), disclaimerValue, getActivity().getResources().getString(R.string.agree), getActivity().getResources().getString(R.string.disagree), this, 0);
						} else {
							if (btnReserveSeat.getText().toString().equalsIgnoreCase(getActivity().getString(R.string.reserve_seat))) {

								// No temporary pass id means no pass to book with, so the purchase
								// flow runs first and carries the route, stop and slot in its
								// bundle.
								if (sharedPassTempPassID == null) { // buy the pass first
									buyPass();
								} else {    // reserve with the shared temporary pass
									// Example: "" becomes null, so hitRescheduleReservationWB
									// sends passIDStr (or "1") and the stored reservation id
									// instead of 0.
									if (sharedPassTempPassID.equalsIgnoreCase("")) {
										sharedPassTempPassID = null;
									}
									hitRescheduleReservationWB();
								}
							} else {
								// call the Reschedule web Service.
								if (sharedPassTempPassID != null) {
									if (sharedPassTempPassID.equalsIgnoreCase("")) {
										sharedPassTempPassID = null;
									}
								}

								hitRescheduleReservationWB();
							}
						}
					} else {
						// Do normal reschedule only if not came from at the time of see reservation operation.
						if (!bIsCameFromSeeReservationTap) {
							// Agreeing calls onPositiveButtonClicked with request code 0, which
							// goes on to book or reschedule. Nothing happens in read-only mode.
							new DialogUtils().showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.disclaimer_label), disclaimerValue, getActivity().getResources().getString(R.string.agree), getActivity().getResources().getString(R.string.disagree), this, 0);
						}
					}

				}

				break;

			case R.id.edt_boarding:
				// A route must be chosen first, because the boarding points come from the selected
				// route run.
				if (edt_route_name.getText().toString().equalsIgnoreCase("")) {  // route name is empty.
					Utility.toast_short(getActivity(), getActivity().getResources().getString(R.string.select_route_name));
				} else {
					whichFieldClicked = 0;

					boardingSpinnerLst.clear();
					// Without a selected route run the list stays empty and no picker is shown.
					if (calenderDataModel != null) {
						for (int i = 0; i < calenderDataModel.getCalenderDataBoardingPointsLst().size(); i++) {
							SpinnerDataModel model = new SpinnerDataModel();
							model.setmID(calenderDataModel.getCalenderDataBoardingPointsLst().get(i).getStopID());

							// The entry whose stop id equals the current stopID opens checked.
							if (calenderDataModel.getCalenderDataBoardingPointsLst().get(i).getStopID().equalsIgnoreCase(stopID)) {
								model.setChecked(true);
							} else {
								model.setChecked(false);
							}
							model.setmItem(calenderDataModel.getCalenderDataBoardingPointsLst().get(i).getDisplayAddress());
							boardingSpinnerLst.add(model);
						}

						// The choice returns through onItemSelectWithSingleChoice, where
						// whichFieldClicked 0 routes it to the boarding-point case.
						Utility.displayOptions(getActivity(), edt_boarding, boardingSpinnerLst, this, Constants.SINGLE_CHOICE);
					}

				}

				break;

			case R.id.edt_route_name:
				whichFieldClicked = 2;

				routeSpinnerLst.clear();
				// Only the runs whose date equals boardingDate are listed, so each route appears
				// at most once per day; the one matching routeID opens checked.
				for (Map.Entry<String, CalenderDataModel> entry : routeHashMap.entries()) {
					if (entry.getValue().getRouteDate().equals(boardingDate)) {
						SpinnerDataModel model = new SpinnerDataModel();
						model.setmID(entry.getValue().getID());
						model.setmItem(entry.getValue().getStartName().trim().toString());

						if (entry.getValue().getID().equalsIgnoreCase(routeID)) {
							model.setChecked(true);
						} else {
							model.setChecked(false);
						}
						routeSpinnerLst.add(model);
					}
				}
				Utility.displayOptions(getActivity(), edt_route_name, routeSpinnerLst, this, Constants.SINGLE_CHOICE);

				break;

			case R.id.edt_time_slot:
				if (edt_route_name.getText().toString().equalsIgnoreCase("")) {  // route name is empty.
					Utility.toast_short(getActivity(), getActivity().getResources().getString(R.string.select_route_name));
				} else {
					// Time slots also depend on the chosen route run, so the route check is
					// repeated here.
					whichFieldClicked = 1;
					timeSlotSpinnerLst.clear();
					if (calenderDataModel != null) {
						SpinnerDataModel timeSlotModel;
						for (int i = 0; i < calenderDataModel.getCalenderTimeSlotsLst().size(); i++) {
							timeSlotModel = new SpinnerDataModel();
							// A slot opens checked when its index matches the last choice or its
							// text matches the stored timeSlot, so a prefilled slot stays marked
							// before any pick.
							if (POS_TimeSlot == i || calenderDataModel.getCalenderTimeSlotsLst().get(i).getTimeSlot().equalsIgnoreCase(timeSlot)) {
								timeSlotModel.setChecked(true);
							} else {
								timeSlotModel.setChecked(false);
							}
							timeSlotModel.setmItem(calenderDataModel.getCalenderTimeSlotsLst().get(i).getTimeSlot());
							timeSlotSpinnerLst.add(timeSlotModel);
						}

						Utility.displayOptions(getActivity(), edt_time_slot, timeSlotSpinnerLst, this, Constants.SINGLE_CHOICE);
					}

				}

				break;

			default:
				break;
		}
	}

	/**
	 * Hit reschedule reservation webservice for the selected route, boarding point, date and time slot.
	 */
	private void hitRescheduleReservationWB() {
		// Sends one booking or reschedule request; calenderDataModel must already be set, because
		// its id is sent as route_id.
		JSONObject object = new JSONObject();
		try {
			object.put("user_id", Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_ID_TAG));
			object.put("route_id", calenderDataModel.getID());
			object.put("boarding_id", stopID);
			// The date saved in initialization is converted for the server, for example
			// "05-March-2024" becomes "2024-03-05".
			object.put("boarding_date", Utility.changeDateFormat(Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.RESERVATION_RESCHEDULED_DATE), "dd-MMMM-yyyy", "yyyy-MM-dd"));

			// pass id: the shared temporary pass id if present, else the passed pass id, else "1"
			if (sharedPassTempPassID != null && !sharedPassTempPassID.equalsIgnoreCase("")) {
				object.put("pass_id", sharedPassTempPassID);
			} else if (passIDStr != null && !passIDStr.equalsIgnoreCase("")) {
				object.put("pass_id", passIDStr);
			} else {
				object.put("pass_id", "1");
			}
			object.put("time_slot", edt_time_slot.getText().toString());
			// The stored reservation id identifies the booking that is being moved.
			object.put("reservation_id", Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_RESERVATION_ID));

			// put replaces the earlier value: whenever a temporary pass id is present, even an
			// empty one, reservation_id is 0 and the request creates a booking instead of moving
			// one.
			if (sharedPassTempPassID != null) {
				object.put("reservation_id", 0);
			}
			// Request code 1 sends the reply to the reschedule branch of onResponse.
			new SendXmlAsync(URL.BASE_URL + "reservation/reschedulebooking", object.toString(), this, getActivity(), true, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Lets this fragment take part in the host's options menu.
		setHasOptionsMenu(true);

		if (getActivity() instanceof HomeActivity || (getActivity() instanceof LoginActivity)) {
			// These static HomeActivity views are changed under either host activity.
			HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
			HomeActivity.titleBatTV.setVisibility(View.VISIBLE);
			HomeActivity.ln_home_bottom_tab.setVisibility(View.GONE);
			if (getActivity() instanceof HomeActivity) {
				((HomeActivity) getActivity()).showUserProfileIcon(false);
				((HomeActivity) getActivity()).showUserLogoutIcon(false);
				((HomeActivity) getActivity()).showActionBar();
				((HomeActivity) getActivity()).setActionBarTitle(getString(R.string.reservation_header), false);
				((HomeActivity) getActivity()).showBackButton();
				((HomeActivity) getActivity()).showActionBarBackButton();
				((HomeActivity) getActivity()).setToolbarMargins(false);
				((HomeActivity) getActivity()).isFromLogout(false);
				((HomeActivity) getActivity()).showHideRedeemButton(false, this);
			} else {
				((LoginActivity) getActivity()).showUserProfileIcon(false);
				((LoginActivity) getActivity()).showUserLogoutIcon(false);
				((LoginActivity) getActivity()).hideToolbarLogo();
				((LoginActivity) getActivity()).setActionBarTitle(getString(R.string.reservation_header), false);
				((LoginActivity) getActivity()).showHideRedeemButton(false, this);
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Hides the toolbar logo, bottom tabs, marquee and right menu again on each resume, since
		// other screens may have shown them in the meantime.
		if (getActivity() instanceof HomeActivity || (getActivity() instanceof LoginActivity)) {
			HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
			HomeActivity.titleBatTV.setVisibility(View.VISIBLE);
			HomeActivity.ln_home_bottom_tab.setVisibility(View.GONE);
			HomeActivity.txt_marquee_text.setVisibility(View.GONE);
			HomeActivity.rightMenuBtn.setVisibility(View.GONE);
		}

	}

	@Override
	public void onResponse(String response, int requestCode) {
		Log.d("Response Cslendar", response);
		try {
			if (requestCode == 0) { // "calender_screen_details" hit.
				// Today's date, in the same dd-MMMM-yyyy form, is stored as the selected calendar
				// date each time the data loads.
				Calendar c1 = Calendar.getInstance(Locale.getDefault());
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MMMM-yyyy");
				String formattedDate = sdf.format(c1.getTime());
				Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.SELECTED_CALENDER_DATE, formattedDate);
				JSONObject mainObject = new JSONObject(response);
				JSONArray jsonArray = mainObject.getJSONArray("calenderArr");
				// Cleared before the refill so that a reload after rescheduling doesn't add
				// duplicate runs.
				routeHashMap.clear();

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject innerObj = jsonArray.getJSONObject(i);
					CalenderDataModel model = new CalenderDataModel();
					// uniqueID is the run's position in the response array, which tells runs of
					// the same route apart.
					model.setUniqueID(String.valueOf(i));
					model.setID(innerObj.getString("id"));
					model.setStartName(innerObj.getString("start_name"));
					model.setDepartureName(innerObj.getString("departure_time"));
					model.setRouteDuration(innerObj.getString("route_duration"));
					model.setRouteSlotDivision(innerObj.getString("route_slot_division"));
					model.setSeatCount(innerObj.getString("seat_count"));
					String input = innerObj.getString("route_date");
					// The server sends yyyy-MM-dd; converting to dd-MMMM-yyyy lets these dates
					// match boardingDate by string equality.
					String appendedDate = Utility.changeDateFormat(input, "yyyy-MM-dd", "dd-MMMM-yyyy");
					model.setRouteDate(appendedDate);

					// get inner boarding points array here
					JSONArray jsonArrayBoardingPoints = innerObj.getJSONArray("boardingPoints");
					ArrayList<CalenderDataBoardingPoints> boardingPointsLst = new ArrayList<CalenderDataBoardingPoints>();
					for (int j = 0; j < jsonArrayBoardingPoints.length(); j++) {
						JSONObject boardingPointObj = jsonArrayBoardingPoints.getJSONObject(j);
						CalenderDataBoardingPoints calenderDataBoardingPointModel = new CalenderDataBoardingPoints();
						calenderDataBoardingPointModel.setStopID(boardingPointObj.getString("stopId"));
						calenderDataBoardingPointModel.setDisplayAddress(boardingPointObj.getString("display_address"));
						boardingPointsLst.add(calenderDataBoardingPointModel);
					}
					model.setCalenderDataBoardingPointsLst(boardingPointsLst);

					// get inner time slots list object here
					Object object = innerObj.get("time_slots");
					String singleTimeSlotStr;
					ArrayList<CalenderTimeSlots> timeSlotsLst = new ArrayList<CalenderTimeSlots>();
					// time_slots may be a JSON array or a single value; both end up as a list, a
					// single value giving a list of one slot.
					if (object instanceof JSONArray) {
						JSONArray jsonArrayTimeSlots = innerObj.getJSONArray("time_slots");
						for (int k = 0; k < jsonArrayTimeSlots.length(); k++) {
							CalenderTimeSlots calenderTimeSlotModel = new CalenderTimeSlots();
							calenderTimeSlotModel.setTimeSlot(jsonArrayTimeSlots.getString(k));
							timeSlotsLst.add(calenderTimeSlotModel);
						}
					} else {
						singleTimeSlotStr = innerObj.getString("time_slots");
						CalenderTimeSlots calenderTimeSlotModel = new CalenderTimeSlots();
						calenderTimeSlotModel.setTimeSlot(singleTimeSlotStr);
						timeSlotsLst.add(calenderTimeSlotModel);
					}

					model.setCalenderTimeSlotsLst(timeSlotsLst);
					// Keyed by route id; the multimap keeps every date a route runs on instead of
					// overwriting it.
					routeHashMap.put(model.getID(), model);
				}

				// The boarding date from the home calendar arguments wins; otherwise the date
				// saved in initialization is used.
				if (mBundle.getString(APP_CONSTANTS.HOME_CALENDAR_ROUTE_DATE) != null && !TextUtils.isEmpty(mBundle.getString(APP_CONSTANTS.HOME_CALENDAR_ROUTE_DATE))) {
					boardingDate = mBundle.getString(APP_CONSTANTS.HOME_CALENDAR_ROUTE_DATE);
				} else {
					boardingDate = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.RESERVATION_RESCHEDULED_DATE);
				}

				if (routeHashMap.containsKey(boardingDate)) {
					calenderDataModel = (CalenderDataModel) routeHashMap.get(boardingDate);
				}

				// The run must match both the route id and the boarding date; with several matches
				// the last one in multimap order is kept.
				if (!routeID.equalsIgnoreCase("")) {
					for (Map.Entry<String, CalenderDataModel> entry : routeHashMap.entries()) {
						if (entry.getValue().getID().equals(routeID) && entry.getValue().getRouteDate().equals(boardingDate)) {
							calenderDataModel = entry.getValue();
						}
					}
				}
				// The month arrows appear only once the data has loaded, and not in read-only
				// mode.
				if (!bIsCameFromSeeReservationTap) {
					btnLastMonth.setVisibility(View.VISIBLE);
					btnNextMonth.setVisibility(View.VISIBLE);
				}

				// showing reservation expired status.
				showReservationExpiredStatus();

				// The refilled map is now drawn on the grid by the current adapter.
				adapter.notifyDataSetChanged();

				// In read-only mode the prefilled reservation fields are left as they are.
				if (!mBundle.getBoolean("from_see_reservations")) {
					try{
						// When no route run matches, the split departure text has a single part
						// and indexing the second part throws; this fallback shows the panel with
						// the title argument as route name and empty times.
						displayDetailsOfDate(boardingDate, routeID);}catch (Exception ex){
						reinitializeVariables("", "", mBundle.getString(APP_CONSTANTS.TITLE), "");
						Log.v("","");
					}
				}

			} else if (requestCode == 1) { // "reschedule_reservation" web service hit.
				JSONObject responseObj = new JSONObject(response);
				Utility.toast_short(getActivity(), responseObj.getString("message"));
				// The message is shown whatever the outcome; only response "1" leaves the screen.
				if (responseObj.getString("response").equalsIgnoreCase("1")) {
					FragmentManager fm = getFragmentManager();
					// A null name with POP_BACK_STACK_INCLUSIVE pops every entry on this manager's
					// back stack.
					fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					Utility.popFragment(R.id.container_body, getActivity());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finds the route run on formattedDate (matching routeID when one is given) and shows its
	 * departure times and start name in the detail panel.
	 */
	private void displayDetailsOfDate(String formattedDate,String routeID) {
		String timeStr="";
		String titleName = "";
		// No break: without a route id, when several routes share the date, the last one in
		// multimap order wins.
		for (Map.Entry<String, CalenderDataModel> entry : routeHashMap.entries()) {
			if (entry.getValue().getRouteDate().equals(formattedDate) && (routeID.isEmpty() || entry.getValue().getID().equals(routeID))) {
				timeStr = entry.getValue().getDepartureName();
				titleName = entry.getValue().getStartName();
			}
		}
		// Example: "9:00 AM to 5:00 PM" splits into "9:00 AM " and " 5:00 PM", which become the
		// two halves of the time text.
		String[] timeArr = timeStr.split("to");
		reinitializeVariables(timeArr[0], timeArr[1], titleName,routeID);
	}

	@Override
	public void onTimeOutErr(String msg) {
		// A timeout shows the message in a dialog that can't be cancelled; its OK button only
		// closes it.
		Utility.log_error("LoginFrag", "LoginFrag RESPONSE onTimeOutErr: " + msg);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(false);
		builder.setMessage(msg);
		builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.show();
	}

	@Override
	public void onItemPressed(String formattedDate, Collection<CalenderDataModel> model,String routeId) {
		// Called by the adapter when a date is tapped; the tapped date becomes boardingDate before
		// the details for it are shown.
		adapter.notifyDataSetChanged();
		boardingDate = formattedDate;
		displayDetailsOfDate(boardingDate,routeId);
	}

	private void reinitializeVariables(String titleStr, String subTitleStr, String frmTimeValue,String routeId) {
		// titleStr and subTitleStr carry the two halves of the departure text and frmTimeValue the
		// route start name. A null frmTimeValue hides the panel; otherwise the boarding and slot
		// fields are cleared so that a new date needs new picks.
		if (frmTimeValue != null) {
			ln_calender_detail.setVisibility(View.VISIBLE);
			edt_time_slot.setText("");
			edt_route_name.setText(frmTimeValue);
			edt_boarding.setText("");
			// The joined time text is shown only when both halves are non-empty.
			if (!titleStr.equalsIgnoreCase("") & !subTitleStr.equalsIgnoreCase("")) {
				txt_route_time_value.setText(titleStr + " to " + subTitleStr);
			} else {
				txt_route_time_value.setText("");
			}
			// Resets the chosen slot index to the "none chosen" value 100.
			POS_TimeSlot = 100;
			// With a route id, the current route run becomes that route's run on boardingDate;
			// without one, calenderDataModel is left unchanged.
			if(routeId!=null&&!TextUtils.isEmpty(routeId))
			{	if(!routeId.equalsIgnoreCase(""))
			{
				for (Map.Entry<String, CalenderDataModel> entry : routeHashMap.entries()) {
					if (entry.getValue().getID().equals(routeId) && entry.getValue().getRouteDate().equals(boardingDate)) {
						calenderDataModel = entry.getValue();
					}
				}
			}
			else {
				routeID="";
			}}
		} else {
			ln_calender_detail.setVisibility(View.GONE);
		}
	}

	/**
	 * When pass purchase done successfully
	 */
	private void navigateToHomeScreen() {
		Utility.toast_short(getActivity(), "Pass purchased successfully.");
		// The host is finished first; a fresh HomeActivity is then started only for a Home or
		// Login host.
		getActivity().finish();
		if (getActivity() instanceof HomeActivity || getActivity() instanceof LoginActivity) {
			getActivity().startActivity(new Intent(getActivity(), HomeActivity.class));
		}
	}

	public void buyPass() {
		// Carries the booking details to the payment screens so that they can book the seat after
		// paying.
		Bundle paymentBundle = new Bundle();
		paymentBundle.putString("pass_id", passIDStr);
		paymentBundle.putString("couponCode", promoCouponCodeStr);
		paymentBundle.putString("from_screen", "0");
		paymentBundle.putString("route_id", calenderDataModel.getID());
		paymentBundle.putString("boarding_id", stopID);
		paymentBundle.putString("time_slot", edt_time_slot.getText().toString());
		paymentBundle.putString("boarding_date", calenderDataModel.getRouteDate());
		paymentBundle.putString("pass_count", passCount);
		paymentBundle.putString("reserve_for_all", passforAll);

		// passPurchaseBit is "2" when the screen was opened from a push notification, and "1"
		// otherwise.
		if (!TextUtils.isEmpty(fromScreen) && fromScreen.equalsIgnoreCase("PUSH")) {
			paymentBundle.putString("passPurchaseBit", "2");
		} else {
			paymentBundle.putString("passPurchaseBit", "1");
		}

		String cardID = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_CARD_ID);

		// A 100 percent pass discount pays without card details, through
		// PaymentWithoutCardDetailsUtil.
		if (URL.PASS_DISCOUNT == 100.00)
		{
			PaymentWithoutCardDetailsUtil paymentWithoutCardDetailsUtil = PaymentWithoutCardDetailsUtil.getInstance(this, new PaymentWithoutCardDetailsUtil.PaymentUtilListener() {
				@Override
				public void onPaymentSuccessful(String response) {

					try {
						JSONObject responseObject = new JSONObject(response);
						String msg = responseObject.getString("message");
						// Only a reply with purchasePass "1" saves the new pass id and the
						// purchased flag and returns home; any other purchasePass value shows the
						// server message, and a reply without that key does nothing.
						if (responseObject.has("purchasePass")) {

							if (responseObject.getString("purchasePass").equalsIgnoreCase("1")) {

								String passId = responseObject.getString("passId");
								Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_ID, passId);
								Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_PASS_PURCHASED, true);

								navigateToHomeScreen();
							} else {
								Utility.toast_long(getActivity(), msg);
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onPaymentError(String errorMsg) {

				}
			});

			paymentWithoutCardDetailsUtil.payNow(paymentBundle);

		}
		else if (cardID.equalsIgnoreCase("0"))
		{
			// add card
			Fragment fragment = new PaymentGatewayFragment();
			// A card id of "0" means no saved card, so the add-card payment screen opens instead
			// of the saved cards list.
			FragmentManager fragmentManager = getFragmentManager();
			if (getActivity() instanceof HomeActivity) {
				paymentBundle.putBoolean("FROM_CONGRATS", true);
			} else {
				paymentBundle.putBoolean("FROM_CONGRATS", false);
			}
			fragment.setArguments(paymentBundle);
			// Both payment screens are added under "purchase_boarding", so the back button returns
			// to this calendar.
			fragmentManager.beginTransaction().replace(R.id.container_body, fragment).addToBackStack("purchase_boarding").commit();
		}
		else
		{
			// saved cards page.
			Fragment fragment = new SavedCardsFragment();
			// Any other card id opens the saved cards list to pay with an existing card.
			FragmentManager fragmentManager = getFragmentManager();
			if (getActivity() instanceof HomeActivity) {
				paymentBundle.putBoolean("FROM_CONGRATS", true);
			} else {
				paymentBundle.putBoolean("FROM_CONGRATS", false);
			}
			fragment.setArguments(paymentBundle);
			fragmentManager.beginTransaction().replace(R.id.container_body, fragment).addToBackStack("purchase_boarding").commit();
		}

	}

	@Override
	public void onItemSelect(String selectedItem) {
	}

	@Override
	public void onItemSelectWithSingleChoice(String titleStr, int Pos_TimeSlot, String routeID) {

		// The last parameter is the picked item's id; for a boarding point that is the stop id.
		switch (whichFieldClicked) {
			case 0:// boarding points
				// The chosen stop id is what the booking request sends as boarding_id.
				stopID = routeID;
				boardingSpinnerLst.get(Pos_TimeSlot).setChecked(true);
				edt_boarding.setText(titleStr);
				break;

			case 1:// time slot
				// Slot text without "-" is ignored, since the end time is read from the part after
				// the dash.
				if (titleStr.contains("-")) { // validation to prevent taking previous time slots
					String dateTimeInString = "";
					Calendar calendar = Calendar.getInstance();
					SimpleDateFormat sdf = new SimpleDateFormat("dd-MMMM-yyyy " + Constants.TIME_SLOT_TIME_FORMAT_24_HOUR);
					// Example: "1:00 PM - 2:30 PM" gives "2:30 PM", then timeArr ["2:30","PM"],
					// hour 2 and minutes "30", so the PM rule below makes "14:30".
					String timeSlotExtract = titleStr.split("-")[1];
					timeSlotExtract = timeSlotExtract.trim();
					String[] timeArr = timeSlotExtract.split(" ");
					String[] hrMinArr = timeSlotExtract.split(":");
					String[] minArr = timeArr[0].split(":");
					String amPm = timeArr[1];
					String correctHrMin = "";
					// getting time slot upper bound
					int amValue = Integer.parseInt(hrMinArr[0]);
					// 12 PM stays 12, and other PM hours add 12; for example 2 PM becomes 14.
					if (amPm.equalsIgnoreCase("PM") && amValue != 12) {
						correctHrMin = (amValue + 12) + ":" + minArr[1];
					} else if (amPm.equalsIgnoreCase("AM") && amValue == 12) {
						// 24 is 0 of the next day in the lenient parse: the slot ends after its date.
						correctHrMin = "24:" + minArr[1];
					} else {
						correctHrMin = amValue + ":" + minArr[1];
					}

					// Only the slot's end time is compared, so a slot can still be picked after it
					// starts, up to its end.
					dateTimeInString = boardingDate + " " + correctHrMin;

					long timeSlotBound = Utility.dateToMilliseconds(dateTimeInString, "dd-MMMM-yyyy " + Constants.TIME_SLOT_TIME_FORMAT_24_HOUR); // date format represented as 24 hour
					String currentDateTime = sdf.format(calendar.getTime());
					long currentTime = Utility.dateToMilliseconds(currentDateTime, "dd-MMMM-yyyy " + Constants.TIME_SLOT_TIME_FORMAT_24_HOUR); // date format represented as 24 hour

					// A slot whose end has passed brings up a notice with request code 1, which
					// onPositiveButtonClicked ignores, and the previous choice stays.
					if (currentTime >= timeSlotBound) {  // already gone time
						new DialogUtils().showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getResources().getString(R.string.select_upcoming_slot), getActivity().getResources().getString(R.string.ok_text), null, this, 1);
					} else {
						edt_time_slot.setText(titleStr);
						// The list index is kept so that the slot stays checked when the picker is
						// reopened.
						POS_TimeSlot = Pos_TimeSlot;
						timeSlot = titleStr;
						timeSlotSpinnerLst.get(Pos_TimeSlot).setChecked(true);
					}
				}

				break;

			case 2:// routes
				// The field is updated here; the route id parameter shadows it.
				this.routeID = routeID;
				edt_route_name.setText(titleStr);
				txt_route_time_value.setText(routeID);
				for (Map.Entry<String, CalenderDataModel> entry : routeHashMap.entries()) {
					if (entry.getValue().getRouteDate().equals(boardingDate) && entry.getValue().getID().equals(routeID)) {
						calenderDataModel = entry.getValue();
					}
				}

				// A route change clears the boarding point and time slot, because both belong to
				// the run chosen before.
				if (calenderDataModel != null) {
					POS_TimeSlot = 100;
					edt_boarding.setText("");
					edt_time_slot.setText("");
					boardingDate = calenderDataModel.getRouteDate();
					// A seat count of 10 or less shows the seat notice; for example 8 shows it and
					// 11 hides it.
					if (Integer.valueOf(calenderDataModel.getSeatCount()) <= 10) {
						txt_total_seats.setVisibility(View.VISIBLE);
					} else {
						txt_total_seats.setVisibility(View.GONE);
					}
					// Replaces the route id shown a few lines up with the run's departure time
					// text.
					txt_route_time_value.setText(calenderDataModel.getDepartureName());
				}

				break;
		}

	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {

	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// Request code 0 is the disclaimer dialog; code 1, the past-slot notice, needs no action.
		if (requestCode == 0) {
			if (btnReserveSeat.getText().toString().equalsIgnoreCase(getActivity().getString(R.string.reserve_seat))) {

				if (sharedPassTempPassID == null) {  // buy the pass first
					buyPass();
				} else {  // reserve with the shared temporary pass
					// An empty temporary pass id is not turned into null here, so the request
					// sends passIDStr as pass_id with reservation_id 0.
					hitRescheduleReservationWB();
				}
			} else {
				// reschedule the existing reservation.
				hitRescheduleReservationWB();
			}
		}
	}

	/**
	 * Shows the expired label when the stored reservation status is "3".
	 */
	private void showReservationExpiredStatus() {
		// Called in initialization and after each calendar load, so the label follows the stored
		// reservation status.
		if (Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_RESERVATION_STATUS).equalsIgnoreCase("3")) {
			txt_reservation_status.setVisibility(View.VISIBLE);
		} else {
			txt_reservation_status.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPressRescheduleButton(int dialogBit) {
		// Leaves view-only mode: re-enables the pickers, month navigation and reserve button,
		// clears the signup/home flag, then reloads the calendar data.
		if (new Utility().canMakeReservation(getActivity()) == true) {
			// Cleared before the reload so that the month arrows appear in onResponse; the
			// "from_see_reservations" argument still holds, so the reload doesn't overwrite the
			// shown fields.
			bIsCameFromSeeReservationTap = false;
			edt_route_name.setOnClickListener(this);
			edt_time_slot.setOnClickListener(this);
			edt_boarding.setOnClickListener(this);
			btnLastMonth.setVisibility(View.VISIBLE);
			btnNextMonth.setVisibility(View.VISIBLE);
			btnReserveSeat.setVisibility(View.VISIBLE);
			btnReserveSeat.setText(getActivity().getResources().getString(R.string.reschedule));
			edt_route_name.setEnabled(true);
			Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.FROM_SIGNUP_OR_HOME, "");
			// Reloads the route data so that the pickers can offer new runs for rescheduling.
			callWebService();
		}
	}

	@Override
	public void onHomeItemPressed(String formattedDate, Collection<HomeCalendarRoutesEventsModel> selectedDateRoutesEventsLst) {

	}

	@Override
	public void onCalenderNormalRouteToursPressed(HomeCalendarRoutesEventsModel homeCalendarRoutesEventsModel) {

	}
}
