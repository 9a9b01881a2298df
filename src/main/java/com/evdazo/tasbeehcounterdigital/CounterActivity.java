/*
 * Runs a tap counter screen: each tap on the count button raises a count, optionally capped by a
 * limit, and reaching the cap plays a sound and vibrates. The count and limit live in static
 * fields, so they outlast this activity instance within the process, and AcessViews writes them
 * back into the views on creation. A dropdown toggled by the more button holds load, rate,
 * more-apps and like actions, and every other button hides it first. Saved counters pass through
 * StoreCounter and getCounterList, which write and read an indexed list in the "counter_state"
 * preferences. The load dialog's adapter is rebuilt from that store after each removal.
 */
package com.evdazo.tasbeehcounterdigital;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;

public class CounterActivity extends Activity implements OnClickListener{
	
	/**
	 * Static, so a recreated activity, such as after rotation, shows the previous count and limit;
	 * a limit of 0 or below means taps are never capped.
	 */
	private static int counter_limit=0,counter_incr=0;
	private View more_btn,dropdownContainer,loadsaved_btn,rateus_btn,moreapp_btn,fblike_btn;
	private Button counter_reset_btn,counter_save_btn,counter_count_btn,setlimit_btn;
	private TextView counter_count_text,tasbeehtext,counterLimit_text;
	/**
	 * Created in onCreate and released in onDestroy; couterIncrease starts it whenever the count
	 * equals the limit.
	 */
	private MediaPlayer mediaplayer;
	private SavedListAdapter listadapter;
	private ListView savedlistview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.counterscreen);
		
		// Views must be found before listeners are set, since setListenerstobuttons dereferences
		// the fields that AcessViews fills.
		AcessViews();
		setListenerstobuttons();
		mediaplayer=MediaPlayer.create(this, R.raw.limitend);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each creation makes its own player, so each destroy releases it.
		mediaplayer.release();
	}
	
	
	private void AcessViews() {
		
		more_btn=findViewById(R.id.top_more_btn);
		dropdownContainer=findViewById(R.id.dropdown_container);
		loadsaved_btn=findViewById(R.id.dropdown_loadsaved_btn);
		rateus_btn=findViewById(R.id.dropdown_Rate_us_btn);
		moreapp_btn=findViewById(R.id.dropdown_moreapp_btn);
		fblike_btn=findViewById(R.id.dropdown_Like_us_btn);
		counterLimit_text=findViewById(R.id.counter_limitText);
		// Matches couterIncrease, which only caps the count when the limit is above 0.
		counterLimit_text.setText(counter_limit>0?"Limit = "+counter_limit:"No limit");
		counter_count_text=findViewById(R.id.counter_countText);
		counter_count_text.setText(Integer.toString(counter_incr));
		tasbeehtext=findViewById(R.id.counter_Text);
		tasbeehtext.setText("\u0633\u0628\u062d\u0627\u0646 \u0627\u0644\u0644\u06c1");
		setlimit_btn=findViewById(R.id.counter_setlimit);
		counter_reset_btn=findViewById(R.id.counter_reset_btn);
		counter_save_btn=findViewById(R.id.counter_save_btn);
		counter_count_btn=findViewById(R.id.counter_count_btn);
		
	}


	private void setListenerstobuttons() {
		
		more_btn.setOnClickListener(this);
		loadsaved_btn.setOnClickListener(this);
		rateus_btn.setOnClickListener(this);
		moreapp_btn.setOnClickListener(this);
		fblike_btn.setOnClickListener(this);
		setlimit_btn.setOnClickListener(this);
		counter_reset_btn.setOnClickListener(this);
		counter_save_btn.setOnClickListener(this);
		counter_count_btn.setOnClickListener(this);
		
	}
	
	/**
	 * Fired by the adapter when a row's remove button is tapped, with that row's counter.
	 */
	private interface CounterRMButtonClick{
		void onRmbuttonclick(Counters counter);
	}

	@Override
	public void onClick(View v) {
		
		// Dispatches by identity against the fields set in AcessViews; a view that matches none
		// does nothing.
		if(v==more_btn){
			showHideMenu(dropdownContainer);
		}
		else if(v==loadsaved_btn){
			HideMenu(dropdownContainer);			
			// The list is read once here to test emptiness and read again inside
			// loadsavedlistDialog.
			if (!getCounterList().isEmpty()) {
				loadsavedlistDialog();
			}
			else {
				Toast.makeText(this, "You have no saved counter.", Toast.LENGTH_LONG).show();
			}
			
		}
		else if(v==rateus_btn){
			HideMenu(dropdownContainer);
			final Intent rateintent=new Intent(Intent.ACTION_VIEW);
			// Opens this app's store page by package name; if nothing handles the market scheme,
			// the exception is caught and a toast is shown.
			rateintent.setData(Uri.parse("market://details?id="+getPackageName()));
			try {
				startActivity(rateintent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "No app store found.", Toast.LENGTH_LONG).show();
			}
		}
		else if(v==moreapp_btn){
			HideMenu(dropdownContainer);
			String MARKET = "market://search?q=pub:"+"\"ExamplePublisher\"";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(MARKET));
            try {
            	startActivity(i);
            } catch (ActivityNotFoundException e) {
            	Toast.makeText(this, "No app store found.", Toast.LENGTH_LONG).show();
            }
		}
		else if(v==fblike_btn){
			HideMenu(dropdownContainer);
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepublisher"));
			startActivity(browserIntent);
		}
		else if(v==setlimit_btn){
			HideMenu(dropdownContainer);
			showlimitdialog();
		}
		else if(v==counter_reset_btn){
			HideMenu(dropdownContainer);
			ResetCounter();	
		}
		else if(v==counter_save_btn){
			HideMenu(dropdownContainer);
			// A count of 0 is not offered for saving.
			if (counter_incr!=0) {
				showsaveDialog();
			}
			else {
				Toast.makeText(this, "You have no need to save counter.", Toast.LENGTH_LONG).show();
			}
			
		}
		else if(v==counter_count_btn){			
			HideMenu(dropdownContainer);	
			couterIncrease();
		}
		
	}
	
	private void couterIncrease(){
		// With limit 3 and count 2, a tap raises the count to 3 and animates, then the equality
		// check plays the sound and vibrates. Each later tap skips the increment but meets the
		// equality again, so it repeats the sound and vibration. If the count is already above the
		// limit, for example count 5 after the limit is set to 2, neither branch runs and taps
		// change nothing.
		if (counter_limit>0) {
			if (counter_incr<counter_limit) {
				counter_incr++;
				counter_count_text.setText(Integer.toString(counter_incr));
				tasbeehandanim();
			}
			// limit reached: play sound and vibrate
			if(counter_incr==counter_limit){
				counter_count_text.setText(Integer.toString(counter_incr));
				mediaplayer.start();
				Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(1000);
			}
		}
		else {
			counter_incr++;
			counter_count_text.setText(Integer.toString(counter_incr));
			tasbeehandanim();
		}
		
	}
	
	/**
	 * Disables the count button for 1000 ms while the 900 ms zoom plays on the text, so taps
	 * during the animation are ignored. The Handler is created on the main thread from a click, so
	 * re-enabling runs there.
	 */
	private void tasbeehandanim() {
		counter_count_btn.setEnabled(false);
		YoYo.with(Techniques.ZoomInUp).duration(900).playOn(findViewById(R.id.counter_Text));
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				counter_count_btn.setEnabled(true);
				
			}
		}, 1000);	
	}
	
	/**
	 * Clears only the count; the limit stays as it was.
	 */
	private void ResetCounter(){
		counter_incr=0;
		counter_count_text.setText(Integer.toString(counter_incr));
		Toast.makeText(this, "Your have reset your counter.", Toast.LENGTH_LONG).show();
	}
	
	// Counters are stored under indexed keys, together with the list size
	private void StoreCounter(ArrayList<Counters> counterlist){	
		Editor sharepref=getSharedPreferences("counter_state", MODE_PRIVATE).edit();
		// Clearing first removes the keys of a longer earlier list, so after 3 counters shrink to
		// 2, no entry remains at index 2.
		sharepref.clear();
		for (int i = 0; i < counterlist.size(); i++) 
		{
			Counters counter=counterlist.get(i);
			sharepref.putString("counterName"+i, counter.getCounterName());
			sharepref.putInt("counterlimit"+i, counter.getCounterLimit());
			sharepref.putInt("countercount"+i, counter.getCounterCounts());
		}
		sharepref.putInt("countelistSize", counterlist.size());
		// commit writes synchronously, so a getCounterList call right after sees the new list.
		sharepref.commit();
	}


	/**
	 * Builds a new list from the stored size, which defaults to 0 when nothing is stored, giving
	 * an empty list. Changes to the returned list persist only through StoreCounter.
	 */
	private ArrayList<Counters> getCounterList() {
		ArrayList<Counters> templist=new ArrayList<Counters>();
		SharedPreferences mpref=getSharedPreferences("counter_state", MODE_PRIVATE);
		int size=mpref.getInt("countelistSize",0);
		for(int i=0;i<size;i++){
			Counters counter=new Counters();
			counter.setCounterName(mpref.getString("counterName"+i, ""));
			counter.setCounterLimit(mpref.getInt("counterlimit"+i, 0));
			counter.setCounterCounts(mpref.getInt("countercount"+i, 0));
			templist.add(counter);
		}
		return templist;
	}

	private void showlimitdialog(){
		final Dialog limitdialog=new Dialog(this);
		limitdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		limitdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		limitdialog.setContentView(R.layout.limitdialog);
		
		final EditText limitinput=limitdialog.findViewById(R.id.limitdialog_edittext);
		Button ok_btn=limitdialog.findViewById(R.id.limitdialog_ok);
		ok_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String input=limitinput.getText().toString();
				// Empty input, or a number too large for an int, leaves the dialog open and the limit
				// unchanged. The current count is kept. A limit of 0 shows "Limit = 0" but counts
				// without a limit.
				if(!input.equalsIgnoreCase("")){
					try {
						// A signed entry such as -5 also parses, and like 0 it leaves taps
						// uncapped.
						counter_limit=Integer.valueOf(input);
					} catch (NumberFormatException e) {
						return;
					}
					counterLimit_text.setText("Limit = "+Integer.toString(counter_limit));
					limitdialog.cancel();
					limitdialog.dismiss();
				}				
			} 
		});
		limitdialog.show();
	}
	
	/**
	 * An empty title keeps the dialog open and shows a toast; any other title is saved, even one
	 * that duplicates an existing name.
	 */
	private void showsaveDialog(){
		final Dialog savedialog=new Dialog(this);
		savedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		savedialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		savedialog.setContentView(R.layout.savecounterdialog);
		
		final EditText nameinput=savedialog.findViewById(R.id.savdialog_edittext);
		Button ok_btn=savedialog.findViewById(R.id.savedialog_ok);
		ok_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String input=nameinput.getText().toString();
				if(!input.equalsIgnoreCase("")){
					saveCounterdetails(input);
					savedialog.cancel();
					savedialog.dismiss();
				}
				else {
					Toast.makeText(CounterActivity.this, "Please Enter title to save counter.", Toast.LENGTH_LONG).show();
				}
			}
		});
		savedialog.show();
	}

	/**
	 * Reads the stored list, appends the current name, limit and count, and rewrites the whole
	 * store. Both branches add at the end, so the new counter always takes the last index.
	 */
	private void saveCounterdetails(String countername) {
		ArrayList<Counters> counterlist=getCounterList();
		Counters counter=new Counters();
		counter.setCounterName(countername);
		counter.setCounterLimit(counter_limit);
		counter.setCounterCounts(counter_incr);
		if(counterlist.isEmpty()){
			counterlist.add(counter);
		}
		else {
			counterlist.add(counterlist.size(),counter);
		}
		StoreCounter(counterlist);
		Toast.makeText(this, "Counter Saved.", Toast.LENGTH_LONG).show();
	}

	private void loadsavedlistDialog(){
		final Dialog loadsavedialog=new Dialog(this);
		loadsavedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadsavedialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		loadsavedialog.setContentView(R.layout.loadsavedcounterdialog);

		// The list view and the first adapter read this snapshot taken when the dialog opens; item
		// clicks read the adapter that the rows show now.
		final ArrayList<Counters> savedlist=getCounterList();
		savedlistview=loadsavedialog.findViewById(R.id.loadsavedlistview);
		listadapter=new SavedListAdapter(this, savedlist);
		savedlistview.setAdapter(listadapter);
		savedlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Counters counter=listadapter.getItem(position);
				// Loading replaces both static fields, so the next tap continues from the saved
				// count against the saved limit. A counter saved with no limit shows "Limit = 0"
				// here, not "No limit".
				counter_incr=counter.getCounterCounts();
				counter_limit=counter.getCounterLimit();
				counterLimit_text.setText("Limit = "+counter_limit);
				counter_count_text.setText(Integer.toString(counter_incr));
				loadsavedialog.cancel();
				loadsavedialog.dismiss();
			}
		});
		// The cancel listener is set after show; it still runs, because the Yes and Cancel buttons
		// both call cancel on that dialog.
		listadapter.setOnRmClicklistener(new CounterRMButtonClick() {
			
			@Override
			public void onRmbuttonclick(final Counters counter) {
				final Dialog rmdialg=showAlert(counter);
				rmdialg.show();
				rmdialg.setOnCancelListener(new OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						// close the list once the last saved counter is removed
						if (getCounterList().isEmpty()) {
							loadsavedialog.cancel();
							loadsavedialog.dismiss();
							Toast.makeText(CounterActivity.this, "No saved counter to display", Toast.LENGTH_LONG).show();
						}						
					}
				});
			}
		});
		loadsavedialog.show();
	}
	
	/**
	 * Toggles visibility and attaches a vertical scale: 0 to 1 when opening, 1 to 0 when closing.
	 */
	public void showHideMenu(View menuContainer) {
		if (menuContainer.getVisibility()==View.VISIBLE) {
			menuContainer.setVisibility(View.GONE);	
			menuContainer.setAnimation(MenuUpAnim());
		} else {
			menuContainer.setVisibility(View.VISIBLE);
			menuContainer.setAnimation(MenuDownAnim());
		}
	}
	/**
	 * Hides without animation and does nothing when the menu is already hidden.
	 */
	public void HideMenu(View menuContainer){
		if (menuContainer.getVisibility()==View.VISIBLE) {
			menuContainer.setVisibility(View.GONE);	
		}
	}
	
	public ScaleAnimation MenuDownAnim(){
		// X stays at 1 and Y grows from 0 to 1 over 500 ms around the default top-left pivot, so
		// the menu unrolls downward.
		ScaleAnimation anim=new ScaleAnimation(1, 1, 0, 1);
		anim.setDuration(500);
		return anim;
	}
	
	public ScaleAnimation MenuUpAnim(){
		ScaleAnimation anim=new ScaleAnimation(1, 1, 1, 0);
		anim.setDuration(500);
		return anim;
	}
	
	/**
	 * Shows one row per counter as "name, count Times". The remove listener is read when a row's
	 * button is tapped, so rows built before setOnRmClicklistener still reach it.
	 */
	private class SavedListAdapter extends BaseAdapter{
	
		private ArrayList<Counters> counterlist;
		private LayoutInflater mInflator;
		private CounterRMButtonClick rmclick;
		
		public void setOnRmClicklistener(CounterRMButtonClick listener){
			this.rmclick=listener;
		}

		public SavedListAdapter(Context context,ArrayList<Counters> list) {
			super();
			counterlist=list;
			mInflator=LayoutInflater.from(context);

		}
		@Override
		public int getCount() {

			return counterlist.size();
		}

		@Override
		public Counters getItem(int position) {
			return counterlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			final Counters counter=getItem(position);	
			
			// Rows are inflated once and reused through the holder in the tag. The remove click is
			// rebound on every call, so a reused row removes the counter it now shows.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView=mInflator.inflate(R.layout.loadsavecounterlist_row, null);
				holder.counterlistrow=convertView.findViewById(R.id.saveCountertext);
				holder.counter_rm_btn=convertView.findViewById(R.id.counter_rm_btn);
				convertView.setTag(holder);
			}
			else {
				holder=(ViewHolder)convertView.getTag();
			}

			holder.counterlistrow.setText(counter.getCounterName()+", "+counter.getCounterCounts()+" Times");
			
			holder.counter_rm_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (rmclick!=null) {
						rmclick.onRmbuttonclick(counter);
					}
				}
			});

			return convertView;
		}

	}
	/**
	 * Caches a row's views so reused rows skip findViewById.
	 */
	private class ViewHolder{
		View counter_rm_btn;
		TextView counterlistrow;
	}
	
	/**
	 * Removes the first stored counter whose name matches, ignoring case, with the same limit and
	 * count, so of two equal names the one whose row was tapped goes.
	 */
	private Dialog showAlert(final Counters counter){
		
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle("Remove Counter");
		builder.setCancelable(false);
		builder.setMessage("Are you sure to remove counter.");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Matches by value against a freshly read list, because the row's counter is a
				// different instance from the ones read here. If nothing matches, the unchanged
				// list is written back. Breaking right after remove keeps the for-each iterator
				// from advancing over the modified list.
				ArrayList<Counters> counterlist=getCounterList();
				int i=0;
				for (Counters mcounter : counterlist) 
				{
					if (counter.getCounterName().equalsIgnoreCase(mcounter.getCounterName())
							&& counter.getCounterLimit()==mcounter.getCounterLimit()
							&& counter.getCounterCounts()==mcounter.getCounterCounts()) 
					{
						counterlist.remove(i);
						break;
					}
					i++;
				}		
				StoreCounter(counterlist);
				// The stored list is a new copy, so the adapter is rebuilt to show it, keeping the
				// same remove listener. When the list becomes empty, the list dialog's cancel
				// listener closes it instead.
				if (!counterlist.isEmpty()) {
					
					// The remove listener is carried over to the new adapter, so rows in the
					// rebuilt list can still be removed.
					CounterRMButtonClick rmlistener=listadapter.rmclick;
					listadapter=new SavedListAdapter(CounterActivity.this, counterlist);
					savedlistview.setAdapter(listadapter);
					listadapter.setOnRmClicklistener(rmlistener);
					Toast.makeText(CounterActivity.this, "Counter Removed.", Toast.LENGTH_LONG).show();
				}
				dialog.cancel();
				dialog.dismiss();
				
			}
		});
		
		builder.setNegativeButton("Canecl", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				dialog.dismiss();					
			}
		});
		

		return builder.create();
	}
	
	@Override
	public void onBackPressed() {
		ShowExitDialog();
	}
	

	private void ShowExitDialog() {
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle("Exit");
		builder.setCancelable(false);
		builder.setMessage("Are you sure to quit?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				dialog.dismiss();
				finish();
			}
		});
		
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				dialog.dismiss();					
			}
		});
		

		builder.create().show();
	}
}
