/*
 * Fills each row of a listings list from a place collection and lets the user turn an open-house
 * badge into a calendar event. getView chooses between populateLayout, which binds price, address,
 * sizes, status, courtesy and indicator badges from the listing's display attributes, and
 * populateEmptyView, which shows only a placeholder image for a restricted listing unless the
 * session is the secure-login one. Tapping an open-house badge opens a dialog of formatted
 * schedules; choosing one fetches share data in the background and then starts a calendar edit
 * intent. Rows are recycled, so each bind sets or resets every optional view it controls.
 */
package com.lorranix.android.results.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.lorranix.android.CrashReporter;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.Location;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.model.Property;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.DisplayAttributes;
import com.lorranix.android.xml.Image;
import com.lorranix.android.xml.Indicator;
import com.lorranix.android.xml.Indicators;
import com.lorranix.android.xml.ListingId;
import com.lorranix.android.xml.OpenHouseSchedules;
import com.lorranix.android.xml.PriceChange;
import com.lorranix.android.xml.Response;
import com.lorranix.android.xml.Share;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.List;

public class SAListingsAdapter extends ListingsAdapter {

    private static final String TAG = "SAListingAdapter";

    public SAListingsAdapter(AbstractPlace results, BrandingInformation brand, Activity resultsUI, int itemsID) {
        super(results, brand, resultsUI, itemsID);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means no recycled row exists, so a new one is inflated from
        // LIST_ITEMS_ID; otherwise the old row's views are reused and overwritten.
        if (convertView == null) {
            convertView = View.inflate(mResultsUI, LIST_ITEMS_ID, null);
        }
        // recycle binds the shared AQuery helper to this row, so the aq.id calls below act on this
        // row's views.
        AQuery aq = listAQ.recycle(convertView);
        AbstractPlace listing = mResults.getPlace(position);
        // With no listing at this position the row is returned unchanged.
        if (listing != null) {
            // A restricted listing gets full details only when the current session id equals the
            // secure-login id, compared ignoring case; otherwise it gets the placeholder view.
            if (!listing.isRestricted() || DataProvider._jsessionid.equalsIgnoreCase(DataProvider.SECURE_LOGIN_SESSION_ID)) {
                // These two layouts must be shown again here because populateEmptyView hides them,
                // and a row recycled from a restricted listing would otherwise stay blank.
                aq.id(R.id.listinginfoLayout).visible();
                aq.id(R.id.notificationLayout).visible();
                populateLayout(position, convertView, aq);
            } else {
                populateEmptyView(position, convertView, aq);
            }
        }
        return convertView;
    }

    /**
     * The placeholder comes from a PlaceResults: from the parent when the results are a Location,
     * otherwise from the results themselves. A Location with no parent leaves the image null.
     */
    protected void populateEmptyView(int position, View convertView, AQuery aq) {
        Image placeholderImage = null;
        if (mResults instanceof Location) {
            AbstractPlace place = mResults._parent;
            if (place != null) {
                placeholderImage = ((PlaceResults) place).getPlaceHolderImage();
            }
        } else {
            placeholderImage = ((PlaceResults) mResults).getPlaceHolderImage();
        }
        // With no placeholder the URL is null. The width is half the device width, so 1080 gives
        // "&width=540", and the last-modified stamp makes the URL change whenever the image
        // changes.
        String url = placeholderImage != null ? placeholderImage.getImageURL() + "&width=" + (ProjectUtil.DEVICE_WIDTH / 2) + "&timestamp=" + placeholderImage.getLastModifed() : null;
        Log.i("Image Download", String.valueOf(url));
        aq.id(R.id.listingProviderIndicator).gone();
        aq.id(R.id.listinginfoLayout).gone();
        aq.id(R.id.notificationLayout).gone();
        aq.id(R.id.courtesyLayout).gone();
        aq.id(R.id.openHouseLayout).gone();
        // The two flags turn on AQuery's memory and file caches, and progressBarLayout shows while
        // the image loads.
        aq.id(R.id.ResultThumbnail).progress(R.id.progressBarLayout).image(url, true, true);
    }

    protected void populateLayout(int position, View convertView, AQuery aq) {
        TextView price = (TextView) convertView.findViewById(R.id.price);
        TextView pricePercentage = (TextView) convertView.findViewById(R.id.pricePercentage);
        View pricePercentageLayout = convertView.findViewById(R.id.pricePercentageLayout);
        TextView street = (TextView) convertView.findViewById(R.id.street);
        TextView cityState = (TextView) convertView.findViewById(R.id.cityState);
        TextView listingId = (TextView) convertView.findViewById(R.id.listingId);
        TextView homeSize = (TextView) convertView.findViewById(R.id.homeSize);
        TextView beds = (TextView) convertView.findViewById(R.id.beds);
        TextView baths = (TextView) convertView.findViewById(R.id.baths);
        TextView lotSize = (TextView) convertView.findViewById(R.id.lotSize);
        View lotSizeLayout = convertView.findViewById(R.id.lotSizeLayout);
        TextView distance = (TextView) convertView.findViewById(R.id.distance);
        TextView propertyStatus = (TextView) convertView.findViewById(R.id.propertyStatus);
        View distanceLayout = convertView.findViewById(R.id.distanceLayout);
        View openHouseLayout = convertView.findViewById(R.id.openHouseLayout);
        TextView openHouseText = (TextView) convertView.findViewById(R.id.openHouseText);
        TextView newListingText = (TextView) convertView.findViewById(R.id.newListingText);
        TextView listingProviderIndicator = (TextView) convertView.findViewById(R.id.listingProviderIndicator);
        View courtesyLayout = convertView.findViewById(R.id.courtesyLayout);
        TextView resultLister = (TextView) convertView.findViewById(R.id.ResultLister);
        ImageView brLogo = (ImageView) convertView.findViewById(R.id.ResultBRLogo);

        // Each of these badges is shown only when a matching indicator is found below, so they are
        // hidden first to clear badges left by a recycled row.
        newListingText.setVisibility(View.GONE);
        // Some row layouts lack this view, so it is null-checked here and again where the WLL
        // indicator is handled.
        if (listingProviderIndicator != null) {
            listingProviderIndicator.setVisibility(View.GONE);
        }
        openHouseLayout.setVisibility(View.GONE);
        pricePercentageLayout.setVisibility(View.GONE);

        AbstractPlace listing = mResults.getPlace(position);
        if (listing != null) {

            // Thumbnails are requested at half the device width and quality 0.5.
            String url = listing.getThumbnailUrl() + "&width=" + (ProjectUtil.DEVICE_WIDTH / 2) + "&quality=0.5";
            Log.i("Image Download", url);
            // This image is cached in memory but not on file, scaled to the device width, and
            // replaced by no_photo when loading fails.
            aq.id(R.id.ResultThumbnail).progress(R.id.progressBarLayout).image(url, true, false, ProjectUtil.DEVICE_WIDTH, R.drawable.no_photo);

            // Missing display attributes leave every derived string null, so those fields are
            // hidden or show "--" below.
            DisplayAttributes displayAttr = listing.getDisplayAttr();
            String priceStr = displayAttr != null? displayAttr.getDisplayPrice():null;
            String bedsStr = displayAttr != null?displayAttr.getBeds():null;
            String bathsStr = displayAttr != null?displayAttr.getBaths():null;
            String homeSizeStr = displayAttr != null?displayAttr.getSqft():null;
            String lotSizeStr = displayAttr != null?displayAttr.getAcres():null;
            String listingStatusStr = displayAttr != null?displayAttr.getListingstatus():null;
            ListingId listingIdInfo = displayAttr != null?displayAttr.getListingid():null;
            String distStr = listing.getDistance();
            String streetStr = listing.getStreet();
            // City and state are joined only when both exist, giving for example "Springfield,
            // IL".
            String cityStateStr = listing.getCity() != null && listing.getState() != null ? listing.getCity() + ", " + listing.getState() : null;
            String listingIdStr = null;
            if (listingIdInfo != null) {
                // The label and value are joined with a trailing space, such as "MLS# 12345 ".
                listingIdStr = listingIdInfo.getLabel() + " " + listingIdInfo.getValue() + " ";
            }
            if (streetStr != null) {
                street.setText(streetStr);
                street.setVisibility(View.VISIBLE);
            } else {
                street.setVisibility(View.GONE);
            }

            if (cityStateStr != null) {
                cityState.setText(cityStateStr);
                cityState.setVisibility(View.VISIBLE);
            } else {
                cityState.setVisibility(View.GONE);
            }
            if (priceStr != null) {
                price.setText(priceStr);
                price.setVisibility(View.VISIBLE);
            } else {
                price.setVisibility(View.GONE);
            }
            if (listingIdStr != null) {
                listingId.setText(listingIdStr);
                listingId.setVisibility(View.VISIBLE);
            } else {
                // Without a listing id the line falls back to the place count, so 3 gives "3
                // Units" and 0 hides the line.
                int unit = listing != null?listing.getTotalPlaces():0;
                if (unit > 0) {
                    listingId.setText(unit + " Units");
                    listingId.setVisibility(View.VISIBLE);
                } else {
                    listingId.setVisibility(View.GONE);
                }
            }
            // Beds, baths and home size stay visible at all times and show "--" when unknown.
            if (bedsStr != null) {
                beds.setText(bedsStr);
            } else {
                beds.setText("--");

            }
            if (bathsStr != null) {
                baths.setText(bathsStr);
            } else {
                baths.setText("--");
            }
            if (homeSizeStr != null) {
                homeSize.setText(homeSizeStr);
            } else {
                homeSize.setText("--");
            }
            if (lotSizeStr != null) {
                // The acres string gets a suffix, so "0.25" shows as "0.25 ac".
                lotSize.setText(lotSizeStr + " ac");
                lotSizeLayout.setVisibility(View.VISIBLE);
            } else {
                lotSizeLayout.setVisibility(View.GONE);
            }
            if (listingStatusStr != null) {
                propertyStatus.setText(listingStatusStr);
                propertyStatus.setVisibility(View.VISIBLE);
            } else {
                propertyStatus.setVisibility(View.GONE);
            }
            // An empty distance string hides the distance, just as null does.
            if (distStr != null && distStr.length() > 0) {
                distance.setText(distStr);

                distanceLayout.setVisibility(View.VISIBLE);
            } else {
                distanceLayout.setVisibility(View.GONE);
            }

            String listerStr = listing.getLister();
            if (listerStr != null && listerStr.length() > 0) {
                resultLister.setText(listerStr);
                courtesyLayout.setVisibility(View.VISIBLE);
            } else {
                // The text is cleared so a recycled row does not keep the previous lister.
                resultLister.setText("");
                courtesyLayout.setVisibility(View.GONE);
            }

            // This runs after the lister step so that a disclaimer logo can show the courtesy
            // layout even when the lister step hid it.
            if (listing.isShowDisclimerInSearch() && listing.getDisclaimerLogo() != null) {
                brLogo.setImageBitmap(listing.getDisclaimerLogo());
                brLogo.setVisibility(View.VISIBLE);
                courtesyLayout.setVisibility(View.VISIBLE);
            } else {
                brLogo.setVisibility(View.GONE);
            }

            // Short indicators win; long ones are used only when the short set is null, not when
            // it is merely empty.
            Indicators indicators = listing.getShortIndicators();
            if (indicators == null) {
                indicators = listing.getLongIndicators();
            }

            Collection<Indicator> listIndicators = null;
            if (indicators != null) {
                listIndicators = indicators.getIndicators();
            }
            // Each indicator type drives one badge, and a later indicator of the same type
            // overwrites an earlier one's text.
            if (listIndicators != null && listIndicators.size() > 0) {
                for (final Indicator indicator : listIndicators) {
                    String indType = indicator.getType();
                    if ("NL".equalsIgnoreCase(indType)) {
                        newListingText.setText(indicator.getMessage());
                        newListingText.setVisibility(View.VISIBLE);
                    } else if ("WLL".equalsIgnoreCase(indType) && listingProviderIndicator != null) {
                        listingProviderIndicator.setText(indicator.getMessage());
                        listingProviderIndicator.setVisibility(View.VISIBLE);
                    } else if ("PR".equalsIgnoreCase(indType)) {
                        pricePercentageLayout.setVisibility(View.VISIBLE);
                        PriceChange pc = indicator.getPchange();

                        pc.getPreviousPrice();
                        // A percent change "5" with direction "D" shows "5%" with the down arrow;
                        // any other direction shows the up arrow.
                        pricePercentage.setText(pc.getPercentChange() + "%");
                        ImageView priceChangeIndicatorImage = (ImageView) pricePercentageLayout.findViewById(R.id.priceChangeIndicatorImage);
                        priceChangeIndicatorImage.setImageResource("D".equalsIgnoreCase(pc.getChangeDirection()) ? R.drawable.price_down : R.drawable.price_up);
                        pricePercentageLayout.invalidate();
                    } else if ("OH".equalsIgnoreCase(indType)) {
                        // The badge reads the indicator message, ": ", then the first schedule's
                        // display text, or nothing after the colon when there are no schedules.
                        openHouseText.setText(indicator.getMessage() + ": " + getOpenHouseDisplay(indicator));
                        openHouseLayout.setVisibility(View.VISIBLE);
                        // The listener is set on each bind so it captures this row's listing and
                        // indicator; only a Property gets the dialog, since handleAction later
                        // casts the place to Property.
                        openHouseLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listing instanceof Property) {
                                    handleAction(indicator, listing);
                                }
                            }
                        });
                    }
                }
            }
        }

    }

    /**
     * Returns the display text of the first schedule, or "" when the list is null or empty.
     */
    protected String getOpenHouseDisplay(Indicator indicator) {
        List<OpenHouseSchedules> scheduleList = indicator.getSchedules();
        int size = scheduleList != null?scheduleList.size():0;
        if (size > 0) {
            // The loop returns on its first element, so only the first schedule is ever used.
            for (OpenHouseSchedules openHouseSchedules : scheduleList) {
                return openHouseSchedules.getDisplay();
            }
        }
        return "";
    }

    protected void handleAction(final Indicator indicator, final AbstractPlace place) {

        // Logs the open-house selection as an analytics event before the dialog is built.
        FlurryLogger.logFlurryEvent("01-Property Details", "Selected", "Open House");

        // The dialog cannot be dismissed by back or an outside tap; only Cancel or choosing a
        // schedule closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(mResultsUI).setCancelable(false);
        builder.setTitle("Add to My Calendar");
        builder.setInverseBackgroundForced(true);
        builder.setNegativeButton("Cancel", null);

        final String message = indicator.getMessage();
        final List<OpenHouseSchedules> scheduleList = indicator.getSchedules();
        // One slot per schedule; i counts the slots filled so far.
        final String[] openHouseSchedules = new String[scheduleList != null?scheduleList.size():0];
        int i=0;

        if (scheduleList != null) {
            for (OpenHouseSchedules openHouseSchedule : scheduleList) {
                String start = openHouseSchedule.getStartTime();
                // A start time in "yyyy-MM-dd HH:mm" is reformatted as weekday, month, day, "at",
                // then 12-hour time with AM/PM, and a type "B" schedule gets the prefix "Broker
                // Open -".
                SimpleDateFormat formatter = new SimpleDateFormat("EEE, MMM d 'at' hh:mm aaa");
                SimpleDateFormat parserSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                try {
                    openHouseSchedules[i] =
                            (("B".equalsIgnoreCase(openHouseSchedule.getType()) ? "Broker Open -" :""))
                                    +(formatter.format(parserSDF.parse(start)));
                    i++;
                } catch (ParseException e) {
                    // An unparseable start is shown raw so the slot is still filled and the
                    // entries stay in step with scheduleList.
                    Log.i(TAG, "Unable to parse:" + start);
                    openHouseSchedules[i++] = start;
                }
            }
        }
        // The dialog appears only when there is at least one schedule; with none the tap does
        // nothing visible.
        if (i > 0) {
            // The adapter centres each entry and gives it a button background instead of the plain
            // dialog list style.
            ArrayAdapter<String> adapter =  new ArrayAdapter<String>(mResultsUI,
        		    android.R.layout.select_dialog_item, openHouseSchedules) {
        		    @Override
        		    public View getView(int position, View convertView, ViewGroup parent) {
        		    	if (convertView == null) {
                            convertView = View.inflate(parent.getContext(), android.R.layout.select_dialog_item, null);
                        }
        		        TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
        		        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        		        tv.setBackgroundResource(android.R.drawable.btn_default);
        		        tv.setText(getItem(position));
        		        return(convertView);
        		    }
        		};
            // which indexes the displayed array, which matches scheduleList one to one because
            // every schedule fills exactly one slot, parsed or not.
            builder.setAdapter(adapter,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                                OpenHouseSchedules schedule = scheduleList.get(which);
                                getShareDataAndPosttoCalendar((Property)place, message, schedule);
                        }
                });

                AlertDialog alert = builder.create();
                alert.show();
        }
    }

    private void getShareDataAndPosttoCalendar(final Property property, final String title,
                    final OpenHouseSchedules schedule) {
            // doSearch keeps the fetched share data in the share field and doneLoading passes it
            // on, so when the request yields no response the calendar still opens, just without
            // share text.
            SearchRunnable calendarShare = new SearchRunnable (mResultsUI, 1, "Loading...") {

                    Share share = null;
                    @Override
                    protected void doSearch() {
                            Response res = SearchProvider.getInstance().getEmailSharingData(property.getPropertyId(), "O");
                            share = (res!=null?res.getShare():null);
                    }

                    @Override
                    protected void doneLoading() {
                            addAndOpenCalender(property, title, schedule, share);
                    }
            };
            // Starting the runnable runs the fetch and then doneLoading.
            calendarShare.go();
    }

    private void addAndOpenCalender(Property property, String title, OpenHouseSchedules schedule, Share shareData) {
            try {
                    FlurryLogger.logFlurryEvent("01-Open House", "Where", "Property Details");
                    // Same pattern as the schedule times; parsing uses the device's default time
                    // zone.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    // An edit intent for a calendar event item lets the calendar app prefill a new
                    // event from the extras below.
                    intent.setType("vnd.android.cursor.item/event");

                    Log.i("Start Date", schedule.getStartTime() +":"+ sdf.parse(schedule.getStartTime()).toString());
                    // Start and end are passed as epoch milliseconds.
                    intent.putExtra("beginTime", sdf.parse(schedule.getStartTime()).getTime());
                    intent.putExtra("allDay", false);
                    String note = schedule.getRemarks();
                    if (note != null && note.length() > 0) {
                            // Remarks are set off by a blank line, so "Bring ID" becomes
                            // "\n\nNote: Bring ID".
                            note = "\n\nNote: " + note;
                    }
                    StringBuilder sb = new StringBuilder();
                    String shareMessage = shareData != null ? shareData.getMessage() : null;
                    String url = shareData != null ? shareData.getUrl() : null;
                    shareMessage = shareMessage == null ? "" : shareMessage;
                    url = url == null ? "" : url;
                    note = note == null ? "" : note;
                    // Missing parts become "", so with no share data the description is just the
                    // note, and with no remarks it is just the share message followed by the URL.
                    sb.append(shareMessage).append(url).append(note);

                    intent.putExtra("description", sb.toString());
                    intent.putExtra("eventLocation", property.getAddress());
                    
                    Log.i("End Date", schedule.getStartTime() +":"+ sdf.parse(schedule.getEndTime()).toString());
                    intent.putExtra("endTime", sdf.parse(schedule.getEndTime()).getTime());
                    intent.putExtra("title", title);
                    
                    this.mResultsUI.startActivity(intent);
            }
            catch (ParseException e) {
                    CrashReporter.Log(CrashReporter.getStackTrace(e));
            }

    }


}
