package com.solreza.gedstar.utility;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solreza.gedstar.BusyDialog;
import com.solreza.gedstar.LookupList;
import com.solreza.gedstar.R;
import com.solreza.gedstar.database.Family;
import com.solreza.gedstar.database.Favorites;
import com.solreza.gedstar.database.GedDb;
import com.solreza.gedstar.database.Person;

import java.util.ArrayList;

/**
 * Calculate and show the relationship between two people.
 */
public class RelationCalc extends AppCompatActivity {

	// Intent parameter names
	public static final String DB_PATH = "dbPath";			// input
	public static final String IND_ID = "indId";			// input, output

	// Request codes for the person lookup
	public static final int ACT_SELECT_FROM = 1;
	public static final int ACT_SELECT_TO = 2;

	// Internal Constants
	// For Ancestor scan, order in which 2 individuals are processed
	private static final int REL_FROM = 0;
	private static final int REL_TO = 1;

	// Constants for GedDb query
	private static final String[] IND_COLS = { "_idind",
			"idfamBirth" };

	// UI control fields
	private int[] mIndId = new int[2];
	private TextView[] mIndView = new TextView[2];
	private Person[] mInd = new Person[2];

	private TextView mResultView;
	private Spinner mGenSpinner;
	private ArrayAdapter<CharSequence> mAdapter;

	// for lookup, to remember last search
	private String mLookupStr;

	// From Top Level
	String mDbPath; // Database to use

	// Database and Setup variables
	private GedDb mGedDb = null;
	private Favorites mFave = null;
	private boolean mShowIds;

	private int mGenLimit;
	private int mGenLimitIdx;

	// Calculation variables
	private ArrayList<AncestNode>[] mAncestList = (ArrayList<AncestNode>[]) new ArrayList[2];
	private boolean[] mEndList = new boolean[2];
	private AncestNode[] mBaseNode = new AncestNode[2];
	private AncestNode[] mMatchNode = new AncestNode[2];
	private int mMatchId;

	private BusyDialog mProgDlg;


	/**
	 * OnCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		setTheme(R.style.GedStarThemeMisc); // app theme
		super.onCreate(savedInstanceState);

		Intent i = getIntent();
		mDbPath = i.getStringExtra(DB_PATH);
		mIndId[0] = i.getIntExtra(IND_ID, 0);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.relation);

		mGedDb = new GedDb(this, mDbPath);
		if (!mGedDb.open()) {
			finish();
			return;
		}
		getPrefs();
		mShowIds = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ShowIds", true);
		mFave = new Favorites(this, mGedDb);
		mIndId[1] = mFave.getRelationRef();
		mLookupStr = "";

		mIndView[0] = (TextView) findViewById(R.id.rel_this_pers);
		mIndView[1] = (TextView) findViewById(R.id.rel_to_pers);

		mResultView = (TextView) findViewById(R.id.rel_result);

		String s;

		for (int i2 = 0; i2 < 2; i2++) {
			mInd[i2] = mGedDb.getPerson(mIndId[i2]);
			if (mInd[i2] != null) {
				s = mInd[i2].mPrimeName.getFullName(false, true, mShowIds);
			} else {
				s = getString(R.string.rel_no_selection);
			}
			mIndView[i2].setText(s);
		}
		mResultView.setText("");

		// Set up Generation Spinner
		mGenSpinner = (Spinner) findViewById(R.id.rel_gen_count);
		mAdapter = ArrayAdapter.createFromResource(this,
				R.array.rel_gen_array,
				android.R.layout.simple_spinner_item);
		mAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mGenSpinner.setAdapter(mAdapter);
		mGenSpinner.setSelection(mGenLimitIdx);
		mGenSpinner.setOnItemSelectedListener(new GenLimitSelectHandler());

		mProgDlg = new BusyDialog(RelationCalc.this,
				getString(R.string.rel_busy));
		return;
	} // end of onCreate


	/**
	 * onDestroy
	 *
	 * Make sure we clean up dialogs and databases
	 */
	@Override
	public void onDestroy() {
		if (mProgDlg != null) {
			mProgDlg.dismiss();
		}
		mGedDb.close();
		if (mFave != null) {
			mFave.close();
		}
		super.onDestroy();
		return;
	} // end of onDestroy


	/**
	 * on ActivityResult
	 *
	 * Handle a return from the person lookup list.
	 * When LookupList is done we need to update the display
	 * for the person selected.
	 */
	public void onActivityResult(int rqstCode, int rsltCode, Intent rsltInt) {

		if (rsltCode==RESULT_CANCELED) {
			return;
		}

		// Any request code other than ACT_SELECT_FROM is treated as the "To" person.
		int pIdx = (rqstCode==ACT_SELECT_FROM) ? REL_FROM : REL_TO ;
		mLookupStr = rsltInt.getStringExtra("lookupStr");
		mIndId[pIdx] = rsltInt.getIntExtra(IND_ID, 0);

		// reload the person's information and print it on the screen
		String s;
		mInd[pIdx] = mGedDb.getPerson(mIndId[pIdx]);
		if (mInd[pIdx] != null) {
			s = mInd[pIdx].mPrimeName.getFullName(false, true, mShowIds);
		}
		else {
			s = getString(R.string.rel_no_selection);
		}
		mIndView[pIdx].setText(s);

		if (pIdx==REL_TO) {
			// Only the "To" person is remembered in favorites; onCreate restores it into slot 1.
			mFave.putRelationRef(mInd[1]);
		}

		mResultView.setText("");
		return;

	} // end of onActivityResult


	/**
	 * onSelectFrom
	 *
	 * Select (lookup) the "From" person, i.e., person 0 in the arrays
	 */
	public void onSelectFrom(View v) {
		Intent ii = new Intent(RelationCalc.this, LookupList.class);
		ii.putExtra("dbPath", mDbPath);
		ii.putExtra("lookupStr", mLookupStr);
		startActivityForResult(ii, ACT_SELECT_FROM);
		return;
	} // end of onSelecctFrom


	/**
	 * onSelectTo
	 *
	 * Select (lookup) the "To" person, i.e., person 1 in the arrays
	 */
	public void onSelectTo(View v) {
		Intent ii = new Intent(RelationCalc.this, LookupList.class);
		ii.putExtra("dbPath", mDbPath);
		ii.putExtra("lookupStr", mLookupStr);
		startActivityForResult(ii, ACT_SELECT_TO);
		return;
	} // end if onSelectTo


	/**
	 * onCalc
	 *
	 * Calculate the relationship
	 */
	public void onCalc(View v) {
		// Two empty selections (both 0) ask for a selection rather than report "same".
		if (mIndId[0]==mIndId[1] && mIndId[0]!=0) {
			mResultView.setText(R.string.rel_same);
		}
		else if (mIndId[0]==0 || mIndId[1]==0) {
			mResultView.setText(R.string.rel_sel_required);
		}
		else {
			String s = mGenSpinner.getItemAtPosition(mGenLimitIdx).toString();
			// The spinner item text must parse as an integer; the index saved in preferences picks
			// which item.
			mGenLimit = Integer.parseInt(s);
			calculateRelationship();
		}
		return;
	} // end of onCalc


	/**
	 * onItemSelectedListener
	 *
	 * Generation limit select (spinner)
	 *
	 * Implements OnItemSelectedListener (Spinner)
	 */
	public class GenLimitSelectHandler implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View v, int pos,
				long id) {
			mGenLimitIdx = pos;
			savePrefs();
			return;
		}

		public void onNothingSelected(AdapterView<?> parent) {
			return;
		}
	} // end of GenLimitSelectHandler


	/**
	 * getPrefs
	 */
	private void getPrefs() {
		SharedPreferences prefs = getSharedPreferences("GedStarPrefs", 0);
		// Default index 2 selects the third spinner entry when no preference is saved yet.
		mGenLimitIdx = prefs.getInt("RelationGenerations", 2);
		return;
	} // end of getPrefs


	/**
	 * savePrefs
	 */
	private void savePrefs() {
		SharedPreferences prefs = getSharedPreferences("GedStarPrefs", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("RelationGenerations", mGenLimitIdx);
		editor.commit();
		return;
	} // end of savePrefs


	/**
	 * calculateRelationship
	 *
	 * First establish a base Ancestor entry, then
	 * execute an async task to search for common ancestors
	 */
	private void calculateRelationship() {
		AncestNode a;

		for (int i = 0; i < 2; i++) {
			a = new AncestNode();
			a.mAncId = new int[1];
			a.mAncId[0] = mIndId[i];
			a.mGenLevel = 0;
			// Initial capacity 16 only pre-sizes the list; it grows past that without limit as
			// generations are added.
			mAncestList[i] = new ArrayList<AncestNode>(16); // 2^4
			mAncestList[i].add(a);
			mBaseNode[i] = a;
			mEndList[i] = false;
		}

		mMatchNode[1] = mMatchNode[0] = null;
		mMatchId = 0;

		asyncRelationship arshp = new asyncRelationship();
		arshp.execute();
	}


	//////////////////////////////////////////////////////////////////////////
	//                             AsyncTasks                               //
	//////////////////////////////////////////////////////////////////////////


	/**
	 * asyncRelationship
	 *
	 * AsyncTask to take care of looping through the
	 * database for related ancestors.
	 */
	private class asyncRelationship extends AsyncTask<Void, Void, AncestNode> {
		private GedDb mGedDb;
		private boolean mOutOfMemory;

		/**
		 * asyncRelationship.onPreExecute
		 */
		@Override
		protected void onPreExecute() {
			mProgDlg.show();
			mOutOfMemory = false;
			return;
		}

		/**
		 * asyncRelationship.doInBackground
		 */
		@Override
		protected AncestNode doInBackground(Void... arg0) {
			int i;
			// A separate GedDb is opened for the background thread rather than sharing the
			// activity's connection; it is closed on every path.
			mGedDb = new GedDb(RelationCalc.this, mDbPath);
			boolean success = mGedDb.open();
			if (!success) {
				return null;
			}
			try {
				do {
					// process one generation from each
					for (i = 0; i < 2; i++) {
						if (!mEndList[i]) {
							nextGeneration(i);
						}
					}

					// cross check to see if any match
					for (i = 0; i < 2; i++) {
						// Checking both directions matters when only one list grew this round; a
						// new generation of either person may match any older generation of the
						// other.
						if (crossCheck(i)) {
							// Match was found so we are complete
							mGedDb.close();
							return null;
						}
					}
				} while (!mEndList[0] || !mEndList[1]);
			} catch (OutOfMemoryError e) {
				mOutOfMemory = true;
				// Dropping the lists frees the ancestor arrays so the UI thread can recover; the
				// arrays that hold them stay for the next calculation. mMatchId is reset so
				// onPostExecute shows the out-of-memory toast and not a result.
				mAncestList[0] = mAncestList[1] = null;
				mBaseNode[0] = mBaseNode[1] = null;
				System.gc();
				mMatchId = 0;
			}
			mGedDb.close();
			return null;
		}

		/**
		 * asyncRelationship.onPostExecute
		 */
		@Override
		protected void onPostExecute(AncestNode result) {
			mProgDlg.hide();
			if (mMatchId == 0) {
				if (mOutOfMemory) {
					Toast t = Toast.makeText(RelationCalc.this,
							R.string.out_of_memory, Toast.LENGTH_SHORT);
					t.show();
				} else {
					String tmpStr = String
							.format(getString(R.string.rel_none), mGenLimit);
					mResultView.setText(tmpStr);
				}
			} else {
				mResultView.setText(Html.fromHtml(computeRelationship()));
			}
			return;
		}


		/**
		 * nextGeneration
		 *
		 * Look at last entry in given list and add more ancestors to it.
		 */
		private boolean nextGeneration(int pIdx) {
			if (mEndList[pIdx]) {
				return false; // no more generations to check
			}

			AncestNode curn;
			int idsInd;
			Cursor indCur;

			int tListIdx = mAncestList[pIdx].size() - 1;
			curn = mAncestList[pIdx].get(tListIdx);
			// Generation 0 is the person themself, so with mGenLimit 4 the deepest list node holds
			// great-grandparents (level 4 is never expanded further).
			if (curn.mGenLevel >= mGenLimit) {
				// have reached max gen level
				mEndList[pIdx] = true;
				return false;
			}
			// make up a "where" specification "in" clause
			int tWhereCnt = curn.mAncId.length;
			int[] tIds = new int[tWhereCnt];
			int ii = 0;
			for (int i = 0; i < tWhereCnt; i++) {
				if (curn.mAncId[i] > 0) {
					tIds[ii++] = curn.mAncId[i];
				}
			}
			// Ends the list when the current generation has no positive IDs; makeWhereIn receives
			// only the first ii packed entries.
			if (ii == 0) {
				mEndList[pIdx] = true;
				return false;
			}

			// Query the birth families of this generation
			String cndStr = GedDb.makeWhereIn("_idind", tIds, ii);
			indCur = mGedDb.mDb.query("tblInd", IND_COLS, cndStr, null, null, null,
					null);
			if (indCur.getCount() < 1) {
				indCur.close();
				mEndList[pIdx] = true;
				return false;
			}

			int iFam; // family id of parents
			AncestNode nextn;
			Family family;

			nextn = addNewNode(curn, pIdx);
			idsInd = 0; // where to add the apparently new parent IDs

			while (indCur.moveToNext()) {
				iFam = indCur.getInt(1);
				// A birth family id of 0 or less means no recorded parents; such a person adds
				// nothing to the next generation.
				if (iFam <= 0) {
					continue; // no parents in family
				}
				family = mGedDb.getFamily(iFam);
				if (family == null) {
					continue;
				}
				for (int i = 0; i < 2; i++) { // 2= father, mother
					if (family.mIdInd[i] <= 0) {
						continue;
					}
					// IDs are packed from index 0 with no gaps, which lets crossCheck break at the
					// first non-positive entry. Duplicate parents (shared through two lines) are
					// stored again, not merged.
					nextn.mAncId[idsInd++] = family.mIdInd[i];
				}
			} // end of while loop
			indCur.close();

			if (idsInd == 0) {
				// we didn't add anything, so remove it from list
				mAncestList[pIdx].remove(tListIdx + 1);
				mEndList[pIdx] = true;
				return false;
			}

			return true;
		} // end of nextGeneration


		/**
		 * crossCheck
		 *
		 * Check to see if any of the ancestors of the one (of the two people)
		 * indicated is a (hopefully first) common ancestor of the other.
		 */
		private boolean crossCheck(int pIdx) {
			// Only the newest generation of pIdx is compared, but against every generation of the
			// other person. Together with the two-way loop in doInBackground this finds the match
			// at the smallest combined depth reached so far.
			AncestNode curn = mAncestList[pIdx].get(mAncestList[pIdx].size() - 1);
			int chkn = 1 - pIdx; // the other one to be checked

			for (int i = 0; i < mAncestList[chkn].size(); i++) {
				AncestNode cn = mAncestList[chkn].get(i);
				for (int j = 0; j < curn.mAncId.length; j++) {
					if ((curn.mAncId[j] <= 0)) {
						break;
					}
					for (int k = 0; k < cn.mAncId.length; k++) {
						if (cn.mAncId[k] <= 0) {
							break;
						}
						if (curn.mAncId[j] == cn.mAncId[k]) {
							mMatchNode[pIdx] = curn;
							mMatchNode[chkn] = cn;
							mMatchId = curn.mAncId[j];
							return true;
						}
					}
				}
			}
			return false;
		}


		/**
		 * addNewNode
		 */
		private AncestNode addNewNode(AncestNode curn, int pIdx) {
			AncestNode nextn = new AncestNode();
			// Each generation can have at most twice the IDs of the one before, two parents per
			// person, so length doubles: 1, 2, 4, 8. Unused slots stay 0, and readers stop at the
			// first 0.
			nextn.mAncId = new int[curn.mAncId.length * 2];
			for (int i = 0; i < nextn.mAncId.length; i++) {
				nextn.mAncId[i] = 0; // clear the array
			}
			nextn.mGenLevel = curn.mGenLevel + 1;
			mAncestList[pIdx].add(nextn);
			return nextn;
		}


		/**
		 * computeRelationship
		 *
		 * This is a long nasty collection of if-else statements.
		 *
		 * Note: relation labels have to consider:
		 *    gender for basic labels, like father-mother, son-daughter
		 *    language for most labels (uncle-aunt; etc)
		 */
		private String computeRelationship() {

			boolean tIsMale = mInd[0].mMale;
			String rtnStr;
			boolean cousinIsFrench = getString(R.string.language).equals("french");
			boolean cousinIsGerman = getString(R.string.language).equals("german");
			// A match at a base node (level 0) means one person is the ancestor of the other. tGen
			// is the level gap, e.g. levels 0 and 3 give tGen 3, one "great" and then grandfather
			// or grandson.
			boolean directAncestors = (mMatchNode[0] == mBaseNode[0] || mMatchNode[1] == mBaseNode[1]);
			// If person 0 reached the common ancestor in fewer generations, person 0 is the older
			// line, so the label is an ancestor or uncle form rather than a descendant form.
			boolean person0first = (mMatchNode[0].mGenLevel < mMatchNode[1].mGenLevel);

			rtnStr = mInd[0].mPrimeName.getFullName(false);
			rtnStr += " "
					+ getString(tIsMale ? R.string.rel_isthe_male
							: R.string.rel_isthe_female) + " <b>";

			// Take care of 'easy' direct ancestors case first
			if (directAncestors) {
				int tGen = Math.abs(mMatchNode[0].mGenLevel - mMatchNode[1].mGenLevel);
				if (tGen > 1) {
					if (tGen > 2) {
						rtnStr += addGreats(tGen - 2, cousinIsGerman);
					}
					if (person0first) {
						rtnStr += getString(tIsMale ? R.string.rel_grandfather
								: R.string.rel_grandmother);
					} else {
						rtnStr += getString(tIsMale ? R.string.rel_grandson
								: R.string.rel_granddaughter);
					}
				} else {
					if (person0first) {
						rtnStr += getString(tIsMale ? R.string.rel_father
								: R.string.rel_mother);
					} else {
						rtnStr += getString(tIsMale ? R.string.rel_son
								: R.string.rel_daughter);
					}
				}
			} else if (mMatchNode[0].mGenLevel == 1 && mMatchNode[1].mGenLevel == 1) {
				rtnStr += getString(tIsMale ? R.string.rel_brother
						: R.string.rel_sister);
			} else if (mMatchNode[0].mGenLevel == 1 && mMatchNode[1].mGenLevel > 1) {
				// uncle and up known as aunt in English
				int tGreats = mMatchNode[1].mGenLevel - 2;
				// German labels use one plain "great" word for the first step, with addGreats
				// supplying only the extra ones beyond it.
				if (cousinIsGerman) {
					if (tGreats > 0) {
						if (tGreats > 1) {
							rtnStr += addGreats(tGreats - 1, true);
						}
						rtnStr += getString(R.string.rel_great);
					}
				} else {
					if (tGreats > 0) {
						rtnStr += addGreats(tGreats, cousinIsGerman);
					}
				}
				rtnStr += getString(tIsMale ? R.string.rel_uncle
						: R.string.rel_aunt);
			} else if (mMatchNode[0].mGenLevel > 1 && mMatchNode[1].mGenLevel == 1) {
				// Nephew up known as Niece
				int tGreats = mMatchNode[0].mGenLevel - 2;
				if (cousinIsGerman) {
					if (tGreats > 0) {
						if (tGreats > 1) {
							rtnStr += addGreats(tGreats - 1, true);
						}
						rtnStr += getString(R.string.rel_great);
					}
				} else {
					if (tGreats > 0) {
						rtnStr += addGreats(tGreats, cousinIsGerman);
					}
				}
				rtnStr += getString(tIsMale ? R.string.rel_nephew
						: R.string.rel_niece);
			} else {
				// make up a cousin string
				String tCous = getString(tIsMale ? R.string.rel_cousin_male
						: R.string.rel_cousin_female);
				if (cousinIsGerman) {
					// German cousins count greats from person 1's level and removal from the level
					// difference plus one; the removal phrase is added only when tRm exceeds 1.
					int greats = mMatchNode[1].mGenLevel - 1;
					if (greats > 1) {
						tCous = getString(R.string.rel_great) + tCous;
						if (greats > 2) {
							tCous = addGreats(greats - 2, cousinIsGerman) + tCous;
						}
					}
					int tRm;
					if (mMatchNode[1].mGenLevel > mMatchNode[0].mGenLevel)
						tRm = mMatchNode[0].mGenLevel - 2;
					else
						tRm = mMatchNode[0].mGenLevel - mMatchNode[1].mGenLevel;
					tRm += 1;
					rtnStr += tCous; // E.g.: greats-cousin
					if (tRm > 1) {
						Resources res = getResources();
						rtnStr += " " + res.getQuantityString(R.plurals.rel_times_removed, tRm, tRm);
					}
				} else {
					int tDeg; // degree of cousin
					int tRm; // removal from cousin
					String tStr;
					// The degree comes from the shorter line, the removal from the gap. Levels 3
					// and 4 give a 2nd cousin once removed; levels 2 and 2 give a 1st cousin with
					// no removal.
					if (mMatchNode[0].mGenLevel > mMatchNode[1].mGenLevel) {
						tDeg = mMatchNode[1].mGenLevel - 1;
						tRm = mMatchNode[0].mGenLevel - mMatchNode[1].mGenLevel;
					} else {
						tDeg = mMatchNode[0].mGenLevel - 1;
						tRm = mMatchNode[1].mGenLevel - mMatchNode[0].mGenLevel;
					}
					if (cousinIsFrench) {
						// Example: degree 1 and removal 1 give degree 2 with no removal suffix,
						// because of the !cousinIsFrench test below.
						tDeg = tDeg + tRm; // french counts the removal into the degree
					}
					int strId;
					switch (tDeg) {
					case 1:
						strId = tIsMale ? R.string.rel_cousin_1st_male
								: R.string.rel_cousin_1st_female;
						break;
					case 2:
						strId = R.string.rel_cousin_2nd;
						break;
					case 3:
						strId = R.string.rel_cousin_3rd;
						break;
					default:
						strId = R.string.rel_cousin_other;
						break;
					}
					// strId for 2nd, 3rd and other takes the degree as a format argument, so
					// degrees over 3 still get a number.
					String degStr = getString(strId, tDeg);
					tStr = getString(R.string.rel_cousin_phrase, degStr, tCous);
					rtnStr += tStr;
					if (tRm > 0 && !cousinIsFrench) {
						Resources res = getResources();
						rtnStr += " " + res.getQuantityString(R.plurals.rel_times_removed, tRm, tRm);
					}
				}
			}

			rtnStr += "</b> " + getString(R.string.rel_of) + " "
					+ mInd[1].mPrimeName.getFullName(false);
			return rtnStr;
		} // end of computeRelationship


		/**
		 * getOrdinal
		 *
		 * Returns the ordinal string for the parameter
		 */
		private String getOrdinal(int lvl) {
			String ordStr = String.valueOf(lvl);
			int ord_id;

			// The last digit picks the suffix, except that 11, 12 and 13 take "th".
			int digit = (lvl % 100 / 10 == 1) ? 0 : lvl % 10;
			switch (digit) {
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

			ordStr += getString(ord_id);
			return ordStr;
		}


		/**
		 * addGreats
		 */
		private String addGreats(int num, boolean isGerman) {
			String rslt = "";
			if (isGerman) {
				Resources res = getResources();
				rslt = res.getQuantityString(R.plurals.rel_greater, num, num);
			} else {
				if (num > 1) {
					rslt += getOrdinal(num) + "-";
				}
				rslt += getString(R.string.rel_great);
			}
			return rslt;
		}

	} // end of AsyncRelationship


	/**
	 * Ancestor Node subclass
	 *
	 * Holds the ancestor IDs of one person at one generation level.
	 */
	private class AncestNode {
		public int[] mAncId;
		public int mGenLevel;
	} // end of AncestNode class

} // end of RelationCalc class
