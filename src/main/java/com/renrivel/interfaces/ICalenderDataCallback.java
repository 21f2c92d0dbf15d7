/*
 * Callback contract with three handlers: two receive a date string plus a collection of models for
 * that date, and one receives a single route-events model.
 */
package com.renrivel.interfaces;

import com.renrivel.model.CalenderDataModel;
import com.renrivel.model.HomeCalendarRoutesEventsModel;

import java.util.Collection;

public interface ICalenderDataCallback {
    public void onItemPressed(String date, Collection<CalenderDataModel> calenderDataModelLst, String uniqueID);
    public void onHomeItemPressed(String date, Collection<HomeCalendarRoutesEventsModel> calenderDataModelLst);
    public void onCalenderNormalRouteToursPressed(HomeCalendarRoutesEventsModel calenderDataObj);
}
