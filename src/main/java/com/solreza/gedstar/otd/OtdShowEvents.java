/*
 * Shows a list of the genealogy database's births, marriages and deaths that fall on one month and
 * day, opened for a configured home-screen widget. The activity reads a widget id from its intent
 * and loads that widget's settings. If they load, it hosts a list fragment; if not, it shows a
 * message and closes. The fragment runs a background task that opens the database, reads the day's
 * record of event ids and builds heading rows and event rows with names, ages, direct-line
 * relationships and thumbnails, then hands them to an adapter on the main thread. The calendar and
 * settings buttons rerun the same task for a chosen day or with reloaded settings, and tapping an
 * event row opens the main app at one of its people.
 */
package com.solreza.gedstar.otd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solreza.gedstar.GedStar;
import com.solreza.gedstar.R;
import com.solreza.gedstar.database.Event;
import com.solreza.gedstar.database.Exhibit;
import com.solreza.gedstar.database.GedDb;
import com.solreza.gedstar.database.OTDRec;
import com.solreza.gedstar.database.OtdPerson;
import com.solreza.gedstar.database.Photo;
import com.solreza.gedstar.utility.Age;
import com.solreza.gedstar.utility.GedDate;
import com.solreza.gedstar.utility.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;

@SuppressLint("DefaultLocale")
public class OtdShowEvents extends AppCompatActivity {
	private final static String TAG = "OtdShowEvents";

	/**
	 * Request code for the settings activity, matched again in the fragment's onActivityResult.
	 */
	private static final int ACT_CONFIG = 1;

	/**
	 * Static so the adapter can read them; they are reloaded from resources on every onCreate.
	 */
	public static int mColorBirth;
	public static int mColorDeath;
	public static int mColorMarriage;

	/**
	 * NONE is only the constructor default, which heading rows keep; event rows get one of the
	 * other three, which picks their accent colour.
	 */
	public enum EventType {
		NONE, BIRTH, DEATH, MARRIAGE
	}

	/**
	 * One list row, either a heading or an event. The two-element arrays are indexed by person
	 * slot, 0 and 1, so a marriage can hold both people. Strings start empty rather than null so
	 * the adapter can test them with isEmpty, while mAge and mPhoto entries stay null until
	 * filled.
	 */
	static class OtdEvent {
		public boolean mIsHeading = false;
		public int mYear = 0;
		public Age[] mAge = new Age[2];
		public String mPlace = "";
		public String mHeading = "";
		/**
		 * An id of 0 means the slot has no person.
		 */
		public int[] mId = new int[2];
		public String[] mName = new String[2];
		/**
		 * Overwritten by each person filled in, so for a two-person event these hold the second
		 * person's names.
		 */
		public String mSortGiven, mSortSurname;
		public String[] mRelation;
		public boolean[] mDirectLine;
		public EventType mType;
		public Bitmap[] mPhoto;

		public OtdEvent() {
			mName[0] = mName[1] = mSortGiven = mSortSurname = "";
			mRelation = new String[2];
			mRelation[0] = mRelation[1] = "";
			mDirectLine = new boolean[2];
			mDirectLine[0] = mDirectLine[1] = false;
			mType = EventType.NONE;
			mPhoto = new Bitmap[2];
			mPhoto[0] = mPhoto[1] = null;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stays null when the intent has no widget id or no saved model exists for it.
		OTDWidgetModel prefs = null;
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		int widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
			prefs = OTDWidgetModel.retrieveModel(this, widgetId);

		Log.d(TAG, "Widget #" + widgetId);
		Resources rsrc = getResources();
		// Resources.getColor(int) is deprecated, which the suppression on this method covers.
		mColorBirth = rsrc.getColor(R.color.accent_birth);
		mColorDeath = rsrc.getColor(R.color.accent_death);
		mColorMarriage = rsrc.getColor(R.color.accent_marriage);

		if (null == prefs) {
			Log.d(TAG, "Unable to retrieve prefs");
			Toast.makeText(this, getText(R.string.no_widget_prefs), Toast.LENGTH_LONG).show();
			finish();
		} else {
			// The container gets R.id.content so the fragment transaction below can place the list
			// inside it.
			FrameLayout mainView = new FrameLayout(this);
			mainView.setId(R.id.content);
			setContentView(mainView);

			Bundle args = new Bundle();
			// Only the id is passed; the fragment loads the settings again itself.
			args.putInt("widgetId", widgetId);
			getSupportFragmentManager().beginTransaction().replace(R.id.content, EventListFragment.newInstance(args), null).commit();
		}
	}

	@SuppressWarnings("deprecation")
	public static class EventListFragment extends ListFragment {
		private boolean mSortSurname = false;
		private boolean mSurnameFirst = false;
		private boolean mShowPhotos = false;
		/**
		 * Pixel height of a photo slot. 0 means photos are off, and both the task and the adapter
		 * test for it.
		 */
		private int mSizePhoto = 0;
		private int mWidgetId;
		/**
		 * The date being shown, with a 0-based month as Calendar and DatePickerDialog use. The
		 * year only affects the title, and mNowYear feeds the "years ago" figure.
		 */
		private int mSetYear;
		private int mSetMonth;
		private int mSetDay;
		private int mNowYear;
		private View mMain;
		private Activity mCtx;
		private OTDWidgetModel mPrefs;

		public static ListFragment newInstance(Bundle args) {
			ListFragment frag = new EventListFragment();
			frag.setArguments(args);
			return frag;
		}

		@Override
		public void onAttach(Context act) {
			super.onAttach(act);
			mCtx = (Activity)act;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			mMain = inflater.inflate(R.layout.otd_list, null);
			return mMain;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			// The settings and calendar buttons are looked up through the activity, which holds
			// this fragment's inflated layout.
			mWidgetId = getArguments().getInt("widgetId");
			mPrefs = OTDWidgetModel.retrieveModel(mCtx, mWidgetId);
			if (mPrefs != null) {
				mSortSurname = mPrefs.getSortSurname();
				mSurnameFirst = mPrefs.getSurnameFirst();
				mShowPhotos = mPrefs.getPhotoOpt();

				setNewTitle(System.currentTimeMillis());

				View v = mCtx.findViewById(R.id.settings);
				v.setOnClickListener(new SettingsButton(mCtx, mWidgetId));
				v = mCtx.findViewById(R.id.calendar);
				v.setOnClickListener(new CalendarButton(mCtx));

				Calendar cal = new GregorianCalendar();
				// The shown date starts as today, so the picker opens on it.
				mNowYear = mSetYear = cal.get(Calendar.YEAR);
				mSetMonth = cal.get(Calendar.MONTH);
				mSetDay = cal.get(Calendar.DATE);

				// A row layout is inflated only to read its first photo view's height, so
				// thumbnails are cut to the slot size.
				if (mShowPhotos) {
					View rowView = getLayoutInflater(null).inflate(R.layout.otd_row, null);
					mSizePhoto = rowView.findViewById(R.id.photo1).getLayoutParams().height;
				}

				// The first fill uses the no-argument key, while later fills build the key from
				// the shown month and day.
				int key = OtdUtility.dateKey();
				new FillEventListTask(key, mSizePhoto).execute();

				NotificationManager mgr = (NotificationManager) mCtx
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// Opening the list dismisses the app's notification.
				mgr.cancel(R.id.app_notification_id);
			}
		}

		@Override
		public void onListItemClick(ListView parent, View v, int position, long id) {
			OtdEvent otdEvt = (OtdEvent) parent.getAdapter().getItem(position);
			if (!otdEvt.mIsHeading) {
				Intent intent = new Intent(mCtx, GedStar.class);
				intent.putExtra("DbPath", mPrefs.getDbPath());
				// Launches at the first person, or at the second when the first slot is empty. For
				// example, ids {0, 57} launch 57.
				intent.putExtra("LaunchId", otdEvt.mId[0] > 0 ? otdEvt.mId[0] : otdEvt.mId[1]);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(mCtx, getString(R.string.launch_err), Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void onActivityResult(int rqstCode, int rsltCode, Intent rsltInt) {
			switch (rqstCode) {
				case ACT_CONFIG:
					// Settings are only reloaded after OK; the list is refilled for the day shown
					// with the new sort, name-order and photo options.
					if (rsltCode == Activity.RESULT_OK) {
						mPrefs = OTDWidgetModel.retrieveModel(mCtx, mWidgetId);
						mSortSurname = mPrefs.getSortSurname();
						mSurnameFirst = mPrefs.getSurnameFirst();
						mShowPhotos = mPrefs.getPhotoOpt();
						// Recomputed because the photo option may have changed; 0 makes the
						// adapter hide the photo column.
						mSizePhoto = mShowPhotos ? getLayoutInflater(null).inflate(R.layout.otd_row, null)
								.findViewById(R.id.photo1).getLayoutParams().height : 0;
						// Uses the day currently shown, not today.
						int key = OtdUtility.dateKey(mSetMonth, mSetDay);
						new FillEventListTask(key, mSizePhoto).execute();
					}
					break;
			}
		}

		/**
		 * Returns null for a missing or zero age, so the adapter can tell it is absent. An
		 * approximate 42 gives "~42".
		 */
		private String ageString(Age age) {
			if (age != null && age.mAge != 0)
				return String.format("%s%d", age.mApprox ? "~" : "", age.mAge);
			return null;
		}

		private void msgDialog(String title, String msg) {
			// The OK button only dismisses the dialog.
			new AlertDialog.Builder(mCtx).setTitle(title).setMessage(msg).setNeutralButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dlg, int something) {
				}
			}).show();
		}

		private void setNewTitle(long millis) {
			String date = OtdUtility.dateText(mCtx, millis);
			mCtx.setTitle(getString(R.string.list_app_name) + " - " + date);
		}

		private void setNewTitle(int year, int month, int day) {
			String date = OtdUtility.dateText(mCtx, year, month, day);
			mCtx.setTitle(getString(R.string.list_app_name) + " - " + date);
		}

		/**
		 * Orders by year ascending, or by surname and then given name ignoring case. It reads the
		 * fragment's current sort flag each time it compares.
		 */
		private class CompareEvents implements Comparator<OtdEvent> {
			@Override
			public int compare(OtdEvent e1, OtdEvent e2) {
				int rslt;
				if (!mSortSurname)
					rslt = e1.mYear - e2.mYear;
				else {
					rslt = e1.mSortSurname.compareToIgnoreCase(e2.mSortSurname);
					if (rslt == 0)
						rslt = e1.mSortGiven.compareToIgnoreCase(e2.mSortGiven);
				}
				return rslt;
			}
		}

		/**
		 * Wraps the row list so the task can return null when the database or the day's record is
		 * missing.
		 */
		class OtdResults {
			public ArrayList<OtdEvent> mEvents = new ArrayList<>();
			public OtdResults() { }
		}

		class FillEventListTask extends AsyncTask<Void, Void, OtdResults> {
			private int mKey;
			private boolean mIsFrench;
			private boolean mIsGerman;
			/**
			 * Lets onPostExecute tell a database that failed to open (toast) from a day with no
			 * record (silent empty list).
			 */
			private boolean mDbOk;
			private int mSizePhoto;

			public FillEventListTask(int otdKey, int sizePhoto) {
				super();
				mKey = otdKey;
				mDbOk = false;
				mSizePhoto = sizePhoto;
				// Read on the main thread when the task is built. The German flag switches
				// addGreats to plural resources.
				mIsFrench = getString(R.string.language).equals("french");
				mIsGerman = getString(R.string.language).equals("german");
			}

			@Override
			protected void onPreExecute() {
				// Clears the list while loading; if no results arrive, it stays empty.
				setListAdapter(null);
			}

			@Override
			protected OtdResults doInBackground(Void... dummy) {
				OtdResults results = new OtdResults();

				GedDb gedDb = new GedDb(mCtx, mPrefs.getDbPath());
				if (!gedDb.open())
					results = null;
				else {
					mDbOk = true;
					// With no record for the key, results become null but mDbOk stays true, so no
					// toast is shown.
					OTDRec otd = gedDb.getOTDRec(mKey);
					if (otd == null)
						results = null;
					else {
						// Sections are added in the order births, marriages, deaths. Ages are
						// worked out only for marriages and deaths.
						if (mPrefs.getBirthOpt())
							processEvents(gedDb, R.string.births, EventType.BIRTH,
									otd.getBirths(), results, false);
						if (mPrefs.getMarriageOpt())
							processEvents(gedDb, R.string.marriages, EventType.MARRIAGE,
									otd.getMarriages(), results, true);
						if (mPrefs.getDeathOpt())
							processEvents(gedDb, R.string.deaths, EventType.DEATH,
									otd.getDeaths(), results, true);
					}
					// Closed only on the path where open succeeded.
					gedDb.close();
				}
				return results;
			}

			@Override
			protected void onPostExecute(OtdResults results) {
				if (results != null) {
					setListAdapter(new OtdEventAdapter(results.mEvents));
				}
				if (!mDbOk)
					Toast.makeText(mCtx, getString(R.string.db_open_fail), Toast.LENGTH_LONG).show();
			}

			private void processEvents(GedDb gedDb, int headerId, EventType eventType,
					int[] evtIds, OtdResults results, boolean calcAge) {
				// getString below needs the fragment to be attached, so a detached fragment adds
				// nothing.
				if(! EventListFragment.this.isAdded())
					return;
				int limit = evtIds.length;
				// An empty id list adds neither a heading nor rows.
				if (limit < 1)
					return;

				OtdEvent evt = new OtdEvent();
				evt.mHeading = getString(headerId);
				evt.mIsHeading = true;
				results.mEvents.add(evt);

				// Rows are sorted in a separate list so the section heading stays first.
				ArrayList<OtdEvent> tempList = new ArrayList<>();
				for (int i = 0; i < limit; ++i) {
					int evtId = evtIds[i];
					Event gedEvt = gedDb.getEventOtd(evtId);
					// Ids with no event record are dropped.
					if (gedEvt != null) {
						evt = new OtdEvent();
						evt.mYear = gedEvt.mYear;
						evt.mPlace = gedEvt.mPlace;
						evt.mType = eventType;

						for (int j = 0; j < 2; ++j) {
							int indId;
							if (j == 0)
								indId = gedEvt.mIdPind[0];
							else
								indId = gedEvt.mIdPind[1];
							Log.d("OtdWidget", "Processing ID " + indId);
							// A slot id of 0 or less is skipped and keeps its empty name, so the
							// adapter hides it.
							if (indId > 0) {
								OtdPerson pers = gedDb.getOtdPerson(indId);
								if (pers != null) {
									Log.d("OtdWidget", "Record found");
									evt.mId[j] = indId;
									evt.mName[j] = pers.getFullName(mSurnameFirst, false);
									evt.mSortSurname = pers.getSurname(false);
									evt.mSortGiven = pers.getGiven(false, false);
									evt.mDirectLine[j] = pers.mDirectLine;
									// The age runs from the person's own birth event date to this
									// event's date. It needs the age option, an age-enabled
									// section and a birth event record.
									if (mPrefs.getAgeOpt() && calcAge) {
										if (pers.mBirthId > 0){
											Event birthEvt = gedDb.getEventOtd(pers.mBirthId);
											if(null != birthEvt){
												GedDate birthDate = Utility.parseDate(birthEvt.mDate);
												GedDate evtDate = Utility.parseDate(gedEvt.mDate);
												evt.mAge[j] = Utility.calcAge(birthDate, evtDate);
											}
										}
									}
									// Relationship text is built only for direct-line people, from
									// their Ahnentafel number.
									if (evt.mDirectLine[j]) {
										// Even Ahnentafel numbers are male ancestors
										boolean isMale = (pers.mAhnentafel & 1) == 0;
										evt.mRelation[j] = calcRelationship(pers.mAhnentafel,
												isMale);
									}
									// A thumbnail is fetched only when photos are on and the
									// person has a photo exhibit.
									if (mSizePhoto > 0) {
										if (pers.mIdexbPhoto > 0)
											evt.mPhoto[j] = getThumbnail(gedDb, pers.mIdexbPhoto);
									}
								}
							}
						}
						tempList.add(evt);
					}
				}

				if (tempList.size() > 1)
					Collections.sort(tempList, new CompareEvents());
				for (int i = 0; i < tempList.size(); ++i)
					results.mEvents.add(tempList.get(i));
			}

			/**
			 * The generation is floor(log2(n)). For example, 1 gives 0 and no text, 2 or 3 give
			 * father or mother, 4 to 7 give grandparents, and 13 gives 3, which is one great plus
			 * grandmother since 13 is odd. For 0 the log is negative infinity, the cast gives a
			 * negative int and the text stays empty.
			 */
			private String calcRelationship(int ahnentafel, boolean isMale) {
				String relationship = "";
				int generation = (int) Math.floor(Math.log(ahnentafel) / Math.log(2));
				if (generation > 0) {
					if (generation == 1)
						relationship = getString(isMale ? R.string.rel_father : R.string.rel_mother);
					else {
						relationship = getString(isMale ? R.string.rel_grandfather
								: R.string.rel_grandmother);
						if (generation > 2)
							relationship = addGreats(generation - 2) + relationship;
					}
					// Capitalises after any prefix is added, so a lower-case great-grandmother
					// text starts with a capital.
					relationship = Character.toUpperCase(relationship.charAt(0))
							+ relationship.substring(1);
				}
				return relationship;
			}

			/**
			 * German takes a plural resource with the count. Other languages use the great word
			 * alone for 1; for 3 they prefix "3", its ordinal suffix and a hyphen.
			 */
			private String addGreats(int numGreats) {
				String rslt = "";
				if(mIsGerman) {
					Resources res = getResources();
					rslt += res.getQuantityString(R.plurals.rel_greater, numGreats, numGreats);
				} else {
					if (numGreats > 1) {
						rslt += getOrdinal(numGreats) + "-";
					}
					rslt += getString(R.string.rel_great);
				}
				return rslt;
			}

			/**
			 * For example, 22 ends in 2 and takes the second suffix, while 112 has a tens digit of
			 * 1 and takes the rest suffix.
			 */
			private String getOrdinal(int lvl) {
				String ordinal = String.valueOf(lvl);
				int ord_id;
				// The suffix is chosen from the last digit; 11, 12 and 13 take the rest suffix.
				switch ((lvl % 100) / 10 == 1 ? 0 : lvl % 10) {
					case 1:
						ord_id = R.string.rel_ordinal_1;
						break;

					case 2:
						ord_id = R.string.rel_ordinal_2;
						break;

					case 3:
						ord_id = R.string.rel_ordinal_3;
						break;

					default:
						ord_id = R.string.rel_ordinal_rest;
						break;
				}
				ordinal += getString(ord_id);

				return ordinal;
			}

			/**
			 * The exhibit must be flagged as a photo. getBitmap() is called before mImage is read
			 * and its return value is not used. extractThumbnail scales and centre-crops the image
			 * to a square of the slot size.
			 */
			private Bitmap getThumbnail(GedDb gedDb, int idxExbPhoto) {
				Bitmap bmap = null;

				if (idxExbPhoto != 0) {
					Exhibit exb = gedDb.getExhibit(idxExbPhoto);
					if (exb != null && exb.mIsPhoto) {
						Photo photo = gedDb.getPhoto(exb.mIdItem);
						if (photo != null) {
							photo.getBitmap();
							bmap = ThumbnailUtils.extractThumbnail(photo.mImage, mSizePhoto,
									mSizePhoto);
						}
					}
				}
				return bmap;
			}
		}

		/**
		 * Binds OtdEvent rows to the otd_row layout, reusing recycled rows through a wrapper
		 * stored in the view tag.
		 */
		class OtdEventAdapter extends ArrayAdapter<OtdEvent> {
			public OtdEventAdapter(ArrayList<OtdEvent> events) {
				super(mCtx, R.layout.otd_row, events);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = convertView;
				EventRowWrapper wrapper;

				// A recycled row may last have shown a heading or another event, so each bind
				// below sets visibility and text again.
				if (row == null) {
					LayoutInflater inflater = EventListFragment.this.mCtx.getLayoutInflater();
					row = inflater.inflate(R.layout.otd_row, parent, false);
					wrapper = new EventRowWrapper(row);
					row.setTag(wrapper);
				} else
					wrapper = (EventRowWrapper) row.getTag();

				OtdEvent evt = getItem(position);
				wrapper.getCaptionView().setVisibility(evt.mIsHeading? View.VISIBLE : View.GONE);
				wrapper.getInfoLayout().setVisibility(evt.mIsHeading? View.GONE : View.VISIBLE);
				if (evt.mIsHeading)
					wrapper.getCaptionView().setText(evt.mHeading);
				else {
					// Bitmaps are cleared first so a recycled row does not keep the previous
					// event's photos.
					if (mSizePhoto == 0)
						wrapper.getPhotoLayout().setVisibility(View.GONE);
					else {
						wrapper.getPhoto1View().setImageBitmap(null);
						wrapper.getPhoto2View().setImageBitmap(null);
					}

					TextView v = wrapper.getName1View();
					if (evt.mName[0].isEmpty())
						v.setVisibility(View.GONE);
					else {
						v.setVisibility(View.VISIBLE);
						v.setText(evt.mName[0]);
						// Puts the direct-line marker to the left of the name; 0 removes any
						// marker left from a recycled row.
						int resId = evt.mDirectLine[0] ? R.drawable.direct_light : 0;
						v.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
						if (evt.mPhoto[0] != null) {
							ImageView img = wrapper.getPhoto1View();
							img.setVisibility(View.VISIBLE);
							img.setImageBitmap(evt.mPhoto[0]);
						}
					}

					v = wrapper.getName2View();
					if (evt.mName[1].isEmpty()) {
						v.setVisibility(View.GONE);
						// The second photo is hidden with the second name. When the name is
						// present, the view is shown even with no bitmap and stays blank from the
						// clearing above.
						wrapper.getPhoto2View().setVisibility(View.GONE);
					} else {
						v.setVisibility(View.VISIBLE);
						v.setText(evt.mName[1]);
						int resId = evt.mDirectLine[1] ? R.drawable.direct_light : 0;
						v.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
						ImageView img = wrapper.getPhoto2View();
						img.setVisibility(View.VISIBLE);
						if (evt.mPhoto[1] != null)
							img.setImageBitmap(evt.mPhoto[1]);
					}

					v = wrapper.getRelation1View();
					if (evt.mRelation[0].isEmpty())
						v.setVisibility(View.GONE);
					else {
						v.setVisibility(View.VISIBLE);
						v.setText(evt.mRelation[0]);
					}

					v = wrapper.getRelation2View();
					if (evt.mRelation[1].isEmpty())
						v.setVisibility(View.GONE);
					else {
						v.setVisibility(View.VISIBLE);
						v.setText(evt.mRelation[1]);
					}

					String years = "";
					// Year 0 means unknown and leaves the text blank. Otherwise a year Y is
					// formatted with Y and mNowYear − Y.
					if(evt.mYear != 0)
						years = getString(R.string.years, evt.mYear, (mNowYear - evt.mYear));
					wrapper.getDateView().setText(years);

					wrapper.getPlaceView().setText(evt.mPlace);

					String age1 = ageString(evt.mAge[0]);
					String age2 = ageString(evt.mAge[1]);
					String ageStr = null;
					v = wrapper.getAgeView();
					// With one person, the singular label uses whichever age exists. With two,
					// both are shown and a missing one becomes "?", so 30 and none give the ages
					// label, 30, the and word, then ?. With no ages the view is hidden.
					if (evt.mName[0].equals("") || evt.mName[1].equals("")) {
						if (age1 != null || age2 != null)
							ageStr = String.format("%s %s", getString(R.string.age),
									(age1 == null) ? age2 : age1);
					} else if (age1 != null || age2 != null)
						ageStr = String.format("%s %s %s %s", getString(R.string.ages),
								(age1 == null) ? "?" : age1, getString(R.string.and),
								(age2 == null) ? "?" : age2);
					if (ageStr != null) {
						v.setVisibility(View.VISIBLE);
						v.setText(ageStr);
					} else
						v.setVisibility(View.GONE);

					// Marriage colour is the fallback for any type other than birth or death.
					int color;
					if (evt.mType == EventType.BIRTH)
						color = mColorBirth;
					else if (evt.mType == EventType.DEATH)
						color = mColorDeath;
					else
						color = mColorMarriage;
					wrapper.getAccentView().setBackgroundColor(color);
				}
				return row;
			}
		}

		/**
		 * Holds one row's child views, each looked up on first use and then cached.
		 */
		class EventRowWrapper {
			View base;
			TextView caption = null;
			View info_layout = null;
			View accent = null;
			TextView name1 = null;
			TextView name2 = null;
			TextView age = null;
			TextView date = null;
			TextView place = null;
			TextView relation1 = null;
			TextView relation2 = null;
			View photoLayout = null;
			ImageView photo1 = null;
			ImageView photo2 = null;

			EventRowWrapper(View baseView) {
				base = baseView;
				// Hides the photo column when photos are off. mShowPhotos and mSizePhoto are set
				// together, so this matches the adapter's test on mSizePhoto.
				if (!mShowPhotos)
					base.findViewById(R.id.photo_wrapper).setVisibility(View.GONE);
			}

			TextView getCaptionView() {
				if (caption == null)
					caption = (TextView) base.findViewById(R.id.otd_caption);
				return caption;
			}

			View getInfoLayout() {
				if (info_layout == null)
					info_layout = base.findViewById(R.id.otd_info);
				return info_layout;
			}

			View getAccentView() {
				if (accent == null)
					accent = base.findViewById(R.id.accent);
				return accent;
			}

			TextView getName1View() {
				if (name1 == null)
					name1 = (TextView) base.findViewById(R.id.otd_person1);
				return name1;
			}

			TextView getName2View() {
				if (name2 == null)
					name2 = (TextView) base.findViewById(R.id.otd_person2);
				return name2;
			}

			TextView getAgeView() {
				if (age == null)
					age = (TextView) base.findViewById(R.id.otd_age);
				return age;
			}

			TextView getDateView() {
				if (date == null)
					date = (TextView) base.findViewById(R.id.otd_date);
				return date;
			}

			TextView getPlaceView() {
				if (place == null)
					place = (TextView) base.findViewById(R.id.otd_place);
				return place;
			}

			TextView getRelation1View() {
				if (relation1 == null)
					relation1 = (TextView) base.findViewById(R.id.relation1);
				return relation1;
			}

			TextView getRelation2View() {
				if (relation2 == null)
					relation2 = (TextView) base.findViewById(R.id.relation2);
				return relation2;
			}

			ImageView getPhoto1View() {
				if (photo1 == null)
					photo1 = (ImageView) base.findViewById(R.id.photo1);
				return photo1;
			}

			ImageView getPhoto2View() {
				if (photo2 == null)
					photo2 = (ImageView) base.findViewById(R.id.photo2);
				return photo2;
			}

			View getPhotoLayout() {
				if (photoLayout == null)
					photoLayout = base.findViewById(R.id.photo_wrapper);
				return photoLayout;
			}
		}

		/**
		 * Stores the picked date so the picker reopens on it and a settings reload refills that
		 * day. The database key uses only the month and day.
		 */
		private class DateListener implements DatePickerDialog.OnDateSetListener {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				mSetYear = year;
				mSetMonth = monthOfYear;
				mSetDay = dayOfMonth;

				int otdKey = OtdUtility.dateKey(mSetMonth, mSetDay);

				setNewTitle(mSetYear, mSetMonth, mSetDay);
				new FillEventListTask(otdKey, mSizePhoto).execute();
			}
		}

		private class CalendarButton implements View.OnClickListener {
			Context mCtx;

			public CalendarButton(Context ctx) {
				mCtx = ctx;
			}

			@Override
			public void onClick(View v) {
				// Opens on the date currently shown.
				new DatePickerDialog(mCtx, new DateListener(), mSetYear, mSetMonth, mSetDay).show();
			}
		}

		private class SettingsButton implements View.OnClickListener {
			Context mCtx;
			int mWidgetId;

			public SettingsButton(Context ctx, int widgetId) {
				mCtx = ctx;
				mWidgetId = widgetId;
			}

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mCtx, CfgOTDWidgetActivity.class);
				intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mWidgetId);
				try {
					// Started through the fragment so the result comes back to the fragment's
					// onActivityResult with ACT_CONFIG. A failed launch is only logged.
					startActivityForResult(intent, ACT_CONFIG);
				} catch (ActivityNotFoundException e) {
					Log.d(TAG, "Config activity startup error");
				}
			}
		}
	}
}
