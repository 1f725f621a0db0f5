/*
 * Shows one research task from a database in a fragment that the activity hosts. The activity
 * hands its intent extras on unchanged as the fragment's arguments: the database path under
 * DB_PATH and the task id under TASK_ID. The fragment opens a GedDb on that path, loads the task,
 * fills the researchlog layout, and closes the database when its view is destroyed. Buttons open
 * the linked person, event, source and repository. The event, source and repository views replace
 * this fragment in its own container and go on the back stack, so Back returns to the task.
 */
package com.solreza.gedstar;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solreza.gedstar.database.GedDb;
import com.solreza.gedstar.database.ResearchTask;
import com.solreza.gedstar.utility.Utility;

public class ShowTask extends AppCompatActivity {
	public static final String TASK_ID="taskId";
	public static final String DB_PATH="dbPath";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
        	// being restored from saved state, end activity
        	finish();
        } else {
	        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	        Bundle bundle=getIntent().getExtras();
	        // The whole extras bundle becomes the fragment's arguments, so callers must put
	        // DB_PATH and TASK_ID in the intent; a missing TASK_ID reads as 0 and produces no
	        // view.
	        Fragment frag = ShowTaskFrag.newInstance(bundle);
	        FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
	        // android.R.id.content is the activity's root content container, so the activity needs
	        // no layout of its own.
	        ft.add(android.R.id.content,frag);
	        ft.commit();
        }
    }

    public static class ShowTaskFrag extends Fragment {
    	/**
    	 * Kept so the click listeners can pass the same database path to the fragments they open.
    	 */
    	private String mDbPath;
    	private ResearchTask mTask;
    	private GedDb mGedDb;
    	private View mView;
    	private Context mAct;
    	/**
    	 * The container this fragment was placed in; showFragment uses its id as the target of the
    	 * replace.
    	 */
    	private View mParent;

        public static ShowTaskFrag newInstance(Bundle bundle) {
        	ShowTaskFrag frag = new ShowTaskFrag();
            frag.setArguments(bundle);
            return frag;
        }

		@Override
		public void onAttach(Context activity) {
			// Stored so onCreateView can build the GedDb and PersonDialog can get a context.
			mAct = activity;
			super.onAttach(activity);
		}

        @Override
        public View onCreateView(LayoutInflater inflater,
        		ViewGroup container,
                Bundle savedInstanceState) {
        	// Saved here because it is only available in onCreateView, and showFragment needs it
        	// later.
        	mParent=container;
        	Bundle bundle=this.getArguments();
        	String dbPath = bundle.getString(DB_PATH);
        	mDbPath=dbPath;
        	// A default of 0 means no task; the test below then skips opening the database and
        	// returns a null view.
        	int taskId=bundle.getInt(ShowTask.TASK_ID,0);
            View ret=null;
        	mView=inflater.inflate(R.layout.researchlog, null);
        	mGedDb=new GedDb(mAct,dbPath);
        	// Short-circuit order matters: with taskId 0, open() is never called. If open fails or
        	// the task is not found, ret stays null and the fragment shows no UI.
        	if (taskId != 0 && mGedDb.open()) {
        		mTask=mGedDb.getTask(taskId);
        		if (mTask ==  null) {
        			ret=null;
        		} else {
        			TextView tvName = (TextView) mView.findViewById(R.id.name);
        			tvName.setText(mTask.mName);
	
        			TextView tvEdited = (TextView) mView.findViewById(R.id.edited);
        			tvEdited.setText(mTask.mEditDate);
	
        			TextView tvDesign = (TextView) mView.findViewById(R.id.design);
        			tvDesign.setText(mTask.mDesignDate);
	
        			TextView tvBegin = (TextView) mView.findViewById(R.id.begin);
        			tvBegin.setText(mTask.mBeginDate);
	
        			TextView tvProgress = (TextView) mView.findViewById(R.id.progress);
        			tvProgress.setText(mTask.mProgDate);
	
        			TextView tvComplete = (TextView) mView.findViewById(R.id.complete);
        			tvComplete.setText(mTask.mCompDate);
	
        			TextView tvPlan = (TextView) mView.findViewById(R.id.plan);
        			tvPlan.setText(mTask.mPlanDate);
	
	        		TextView tvExpense = (TextView) mView.findViewById(R.id.expense);
	        		tvExpense.setText(mTask.mExpense);
	        		
        			// Builds the memo from the main comment, then appends each non-empty stage
        			// comment in the order design, plan, begin, progress, complete, each after a
        			// blank line under a bold localized heading. For example, mComnt "A" with only
        			// mPlanComnt "B" gives "A\n\n<b>" + plan heading + "</b>\nB".
        			String comnt=mTask.mComnt;
        			// Calling equals on the field requires each stage comment to be non-null.
        			if (! mTask.mDesignComnt.equals("")) {
        				comnt = comnt + "\n\n<b>" + getString(R.string.design) + "</b>\n" + mTask.mDesignComnt;
        			}
        			if (! mTask.mPlanComnt.equals("")) {
        				comnt = comnt + "\n\n<b>" + getString(R.string.plan) + "</b>\n" + mTask.mPlanComnt;
        			}
        			if (! mTask.mBeginComnt.equals("")) {
        				comnt = comnt + "\n\n<b>" + getString(R.string.begin) + "</b>\n" + mTask.mBeginComnt;
        			}
        			if (! mTask.mProgComnt.equals("")) {
        				comnt = comnt + "\n\n<b>" + getString(R.string.progress) + "</b>\n" + mTask.mProgComnt;
        			}
        			if (! mTask.mCompComnt.equals("")) {
        				comnt = comnt + "\n\n<b>" + getString(R.string.complete) + "</b>\n" + mTask.mCompComnt;
        			}
            			
        			TextView tvMemo = (TextView) mView.findViewById(R.id.memo);
        			// The text is HTML, so it goes through Utility.fromHtmlWithLinks together with
        			// the memo view rather than plain setText.
        			tvMemo.setText(Utility.fromHtmlWithLinks(comnt,tvMemo));
        			
        			Button btn=(Button) mView.findViewById(R.id.person_btn);
        			// Each button is enabled only when its linked id is positive. A disabled view
        			// receives no clicks, so each listener runs only with a positive id.
        			btn.setEnabled(mTask.mIdPerson > 0);
        			btn.setOnClickListener(new PersonClickListener());
        			
        			btn=(Button) mView.findViewById(R.id.event_btn);
        			btn.setEnabled(mTask.mIdEvent > 0);
        			btn.setOnClickListener(new EventClickListener());
        			        			
        			btn=(Button) mView.findViewById(R.id.source_btn);
        			btn.setEnabled(mTask.mIdSource > 0);
        			btn.setOnClickListener(new SourceClickListener());
        			
        			btn=(Button) mView.findViewById(R.id.repos_btn);
        			btn.setEnabled(mTask.mIdRepos > 0);
        			btn.setOnClickListener(new ReposClickListener());
        			
        			ret=mView;
        		}
        	} 
            return ret;
        }
        
        @Override
		public void onDestroyView() {
        	// Closes the database opened in onCreateView, ending the session that the click
        	// listeners share.
        	mGedDb.close();
			super.onDestroyView();
		}

		private class PersonClickListener implements View.OnClickListener {
    		@Override
    		public void onClick(View v) {
    			// Passes this fragment's open GedDb to the dialog rather than opening a new
    			// connection.
    			new PersonDialog(mAct,mGedDb,mTask.mIdPerson);
    		}
        }
        
        private class EventClickListener implements View.OnClickListener {
    		@Override
    		public void onClick(View v) {
    			Bundle args=new Bundle();
    			// The keys must match what ShowEventFrag reads; this target uses "dbName", while
    			// the source and repository targets use "dbPath".
    			args.putString("dbName", mDbPath);
    			args.putInt("roleId",0);
    			args.putInt("evtId", mTask.mIdEvent);
    			showFragment(ShowEvent.ShowEventFrag.newInstance(args));
    		}
        }
        
		private class SourceClickListener implements View.OnClickListener {
    		@Override
    		public void onClick(View v) {
    			Bundle args=new Bundle();
    			args.putString("dbPath", mDbPath);
    			args.putInt("sourceId", mTask.mIdSource);
    			showFragment(ShowSource.ShowSourceFrag.newInstance(args));
    		}
        }
		
		private class ReposClickListener implements View.OnClickListener {
    		@Override
    		public void onClick(View v) {
    			Bundle args=new Bundle();
    			args.putString("dbPath", mDbPath);
    			args.putInt("reposId", mTask.mIdRepos);
    			showFragment(ShowRepository.ShowRepositoryFrag.newInstance(args));
    		}
        }
		
		/**
		 * Replaces whatever fragment sits in mParent's container, with the animation that
		 * Utility.animateTransition sets up. Adding to the back stack lets Back restore this task
		 * view.
		 */
		private void showFragment(Fragment frag) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			Utility.animateTransition(ft);
			ft.replace(mParent.getId(), frag);
			ft.addToBackStack(null);
			ft.commit();
		} 
    }
}
