/*
 * Lists installed apps with a checkbox each and runs uninstall, clear data or clear cache on the
 * checked ones. load rebuilds the list from PackageManager, filters it by the search pattern,
 * sorts it by the current mode and pushes it into one shared adapter. A background LoadIconsTask
 * fills the icon map that the adapter reads. The root flag decides whether system apps are listed
 * and whether actions go through Util.suExec or the system uninstall screen. Billing setup sets
 * is_donate, which initAds reads in onCreate to hide or load ads.
 */
package com.veltetia.apptrash;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.veltetia.billing.BillingService;
import com.veltetia.billing.Consts.PurchaseState;
import com.veltetia.billing.Consts.ResponseCode;
import com.veltetia.billing.PurchaseDatabase;
import com.veltetia.billing.PurchaseObserver;
import com.veltetia.billing.ResponseHandler;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UndroidActivity extends SherlockActivity {

	/**
	 * SharedPreferences key recording that past purchases were restored. It is written after a
	 * RESULT_OK restore response and checked by restoreDatabase.
	 */
	private static final String DB_INITIALIZED = "db_initialized";
	private static final String TAG = "APPTRASH";
	private BillingService mBillingService;
	private PurchaseDatabase mPurchaseDatabase;
	private Handler mHandler;
	private ListView list;
	private EditText search;
	/**
	 * Lowercased search text. loadApps keeps only apps whose lowercased label contains it, so the
	 * empty default matches every app.
	 */
	private String pattern = "";
	/**
	 * Sort mode: 0 is name ascending, 1 name descending, 2 size ascending and 3 size descending.
	 * It is set from the sort dialog's radio buttons and applied in load.
	 */
	private int sort = 0;
	/**
	 * When true, loadApps includes system apps, and uninstall, clear data and clear cache issue
	 * Util.suExec commands instead of using the system screen or doing nothing.
	 */
	boolean root = false;
	/**
	 * Makes the first root enable run the initial Util.suExec call and drop the icon cache only
	 * once per activity instance.
	 */
	private boolean firstRoot = true;
	private boolean is_donate =false;
	/**
	 * Keeps initAds from requesting more than one ad per activity instance.
	 */
	private boolean firstloadad = true;
	/**
	 * Latest list built by load. The adapter holds the same AppItem objects, so selectAll and
	 * deselectAll can edit this list while the actions read checked items back through the
	 * adapter.
	 */
	private List<AppItem> mApps;
	private Comparator<AppItem> ascByName;
	private Comparator<AppItem> descByName;
	private Comparator<AppItem> ascBySize;
	private Comparator<AppItem> descBySize;
	private AppItemArrayAdapter adapter;
    private MyPurchaseObserver mPurchaseObserver;
	/**
	 * Volatile because the UI thread reassigns this field while the icon task's worker thread
	 * reads it.
	 */
	private volatile Map<String, Drawable> mIcons;
	/**
	 * Makes load attach the adapter to the ListView only on its first run.
	 */
	private boolean firstLoad = true;

	/**
	 * Builds the four comparators that load chooses from by sort mode. Names compare on the
	 * lowercased full title, so case is ignored and "apple" sorts before "Banana". Sizes compare
	 * the APK byte length with Double.compare. Each descending comparator negates its ascending
	 * result.
	 */
	public void initCompare() {
		ascByName = new Comparator<AppItem>() {

			public int compare(AppItem lhs, AppItem rhs) {
				return lhs.getFulltitle().toLowerCase()
						.compareTo(rhs.getFulltitle().toLowerCase());
			}
		};

		descByName = new Comparator<AppItem>() {

			public int compare(AppItem lhs, AppItem rhs) {
				int comp = lhs.getFulltitle().toLowerCase()
						.compareTo(rhs.getFulltitle().toLowerCase());
				return comp * (-1);
			}
		};

		ascBySize = new Comparator<AppItem>() {

			public int compare(AppItem lhs, AppItem rhs) {
				return Double.compare(lhs.getByteSize(), rhs.getByteSize());
			}
		};

		descBySize = new Comparator<AppItem>() {

			public int compare(AppItem lhs, AppItem rhs) {
				int comp = Double.compare(lhs.getByteSize(), rhs.getByteSize());
				return comp * (-1);
			}
		};
	}
	
	/**
	 * The adapter shares these AppItem objects, so notifyDataSetChanged is enough for every
	 * checkbox to redraw as checked.
	 */
	public void selectAll(){
		for(int i=0; i< mApps.size(); i++)
			mApps.get(i).setChecked(true);
		adapter.notifyDataSetChanged();
	}

	public void deselectAll(){		
		for(int i=0; i< mApps.size(); i++)
			mApps.get(i).setChecked(false);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Asks for confirmation, then acts on every checked adapter item. Without root it opens one
	 * system delete screen per checked app with request code 5. With root it makes /system
	 * writable, removes the APK, its .odex file and the data directory, then calls pm uninstall
	 * and mounts /system read-only again.
	 */
	public void uninstall(){
		
		final Dialog confirm;
		
		confirm = new Dialog(this);
		confirm.requestWindowFeature(Window.FEATURE_NO_TITLE);
		confirm.setContentView(R.layout.confirm_dialog);
		Button noButton = (Button) confirm.findViewById(R.id.no);
		noButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				confirm.dismiss();
			}
		});
		final Context activity =this;
		Button yesButton = (Button) confirm.findViewById(R.id.yes);
		yesButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				confirm.dismiss();
				Util.startLoading(activity);
				
				if (root){
					Util.suExec("mount -o remount,rw -t yaffs2 /dev/block/mtdblk3 /system");
				}
				
				for (int i = 0; i < adapter.getCount(); i++) {
					AppItem app = adapter.getItem(i);
					if (app.isChecked()) {
						if(!root){
							Intent intent = new Intent(Intent.ACTION_DELETE);
							intent.setData(Uri.parse("package:"
									+ app.getPackageName()));
							startActivityForResult(intent, 5);
						}
						else{
							Util.suExec("rm -rf "+shellQuote(app.getSource()));
							// The .odex path replaces the last three characters of the source
							// path: /system/app/Foo.apk becomes /system/app/Foo.odex.
							Util.suExec("rm -rf "+shellQuote(app.getSource().substring(0, app.getSource().length()-3)+"odex"));
							Util.suExec("rm -rf "+shellQuote(app.getData()));
							Util.suExec("pm uninstall " + shellQuote(app.getPackageName()));		
						}
						
					}
				}
				// The read-only remount runs after the loop, so /system stays writable for every
				// deletion.
				if (root)
					Util.suExec("mount -o remount,ro /dev/mtdblock3 /system");
				Util.quitLoading();
				// Reloads right away. In non-root mode the delete screens are still open at this
				// point, so onActivityResult reloads again as each one closes.
				load();
			}
		});

		confirm.show();
		

	}
		
	/**
	 * Shows the sort dialog with the radio button for the current mode preselected. OK stores the
	 * chosen mode and reloads the list.
	 */
	public void sort() {
		
		final Dialog sortD;

		sortD = new Dialog(this);
		sortD.requestWindowFeature(Window.FEATURE_NO_TITLE);
		sortD.setContentView(R.layout.sort_dialog);
		if (sort == 0) {
			RadioButton rb = (RadioButton) sortD.findViewById(R.id.rb1);
			rb.setChecked(true);
		} else if (sort == 1) {
			RadioButton rb = (RadioButton) sortD.findViewById(R.id.rb2);
			rb.setChecked(true);
		} else if (sort == 2) {
			RadioButton rb = (RadioButton) sortD.findViewById(R.id.rb3);
			rb.setChecked(true);
		} else if (sort == 3) {
			RadioButton rb = (RadioButton) sortD.findViewById(R.id.rb4);
			rb.setChecked(true);
		}

		Button okButton = (Button) sortD.findViewById(R.id.ok);
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each button is tested in turn, so sort keeps its old value if none is checked.
				RadioButton rb1 = (RadioButton) sortD.findViewById(R.id.rb1);
				if (rb1.isChecked()) {
					sort = 0;
				}
				RadioButton rb2 = (RadioButton) sortD.findViewById(R.id.rb2);
				if (rb2.isChecked()) {
					sort = 1;
				}
				RadioButton rb3 = (RadioButton) sortD.findViewById(R.id.rb3);
				if (rb3.isChecked()) {
					sort = 2;
				}
				RadioButton rb4 = (RadioButton) sortD.findViewById(R.id.rb4);
				if (rb4.isChecked()) {
					sort = 3;
				}
				sortD.dismiss();
				load();
			}
		});

		sortD.show();

	}
	
	/**
	 * Drops the icon cache so the next load starts a fresh LoadIconsTask. Clearing the map first
	 * also empties the map the adapter still holds, so rows show the launcher icon until the new
	 * task calls setIcons.
	 */
	public void refresh(){
		mIcons.clear();
		mIcons = null;
		load();
	}

	/**
	 * Toggles root mode. Enabling waits for the confirmation dialog, while disabling happens at
	 * once. Either way load runs again, so system apps appear or disappear.
	 */
	public void rootmode(){
		
		if (!root) {
			final Dialog confirm;

			confirm = new Dialog(this);
			confirm.requestWindowFeature(Window.FEATURE_NO_TITLE);
			confirm.setContentView(R.layout.root_dialog);
			Button noButton = (Button) confirm.findViewById(R.id.noRoot);
			noButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					confirm.dismiss();
				}
			});
			final Context activity = this;
			Button yesButton = (Button) confirm.findViewById(R.id.yesRoot);
			yesButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					root = true;

					if (firstRoot){
						Util.suExec("exit"); // run su once on first use
						firstRoot = false;
						
						// rebuild the list with su privileges
						mIcons.clear();
						mIcons = null;
					}
					Toast.makeText(activity, "ROOT Enabled",
							Toast.LENGTH_LONG).show();
					confirm.dismiss();
					load();
				}
			});

			confirm.show();
		} else {
			root = false;
			Toast.makeText(this, "ROOT Disabled",
					Toast.LENGTH_LONG).show();
			load();
		}
		
	}
		
	/**
	 * After confirmation, runs pm clear for each checked package, but only in root mode. Without
	 * root the loading indicator is just shown and hidden. The list is not reloaded.
	 */
	public void clearData(){
		
		final Dialog confirm;
		
		confirm = new Dialog(this);
		confirm.requestWindowFeature(Window.FEATURE_NO_TITLE);
		confirm.setContentView(R.layout.confirm_dialog);
		Button noButton = (Button) confirm.findViewById(R.id.no);
		noButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				confirm.dismiss();
			}
		});
		final Context activity =this;
		Button yesButton = (Button) confirm.findViewById(R.id.yes);
		yesButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				confirm.dismiss();
				Util.startLoading(activity);
				
				if (root){
					for (int i = 0; i < adapter.getCount(); i++) {
						AppItem app = adapter.getItem(i);
						if (app.isChecked()) {
							Util.suExec("pm clear "+shellQuote(app.getPackageName()));
						}
					}
				}
				Util.quitLoading();
			}
		});

		confirm.show();
		
	}
	
	public void clearCache(){
		final Dialog confirm;
		
		confirm = new Dialog(this);
		confirm.requestWindowFeature(Window.FEATURE_NO_TITLE);
		confirm.setContentView(R.layout.confirm_dialog);
		Button noButton = (Button) confirm.findViewById(R.id.no);
		noButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				confirm.dismiss();
			}
		});
		final Context activity =this;
		Button yesButton = (Button) confirm.findViewById(R.id.yes);
		yesButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				confirm.dismiss();
				Util.startLoading(activity);
				
				if (root){
					for (int i = 0; i < adapter.getCount(); i++) {
						AppItem app = adapter.getItem(i);
						if (app.isChecked()) {
							Util.suExec("rm -r "+shellQuote(app.getData())+"/cache/*");
						}
					}
				}
				Util.quitLoading();
			}
		});

		confirm.show();
	}
	
	/**
	 * Starts a purchase of the "donate" product. The outcome arrives through the
	 * MyPurchaseObserver callbacks.
	 */
	public void donate(){
		
		mBillingService.requestPurchase("donate", "payload?");
		
	}

	/**
	 * Wraps the value in single quotes and turns each embedded quote into '\'', so the shell reads
	 * the whole value as one literal word. For example, it's becomes 'it'\''s'.
	 */
	private static String shellQuote(String value) {
		return "'" + value.replace("'", "'\\''") + "'";
	}

				
	/**
	 * Routes each menu entry to its action. Unknown ids fall through to the base class, and its
	 * result is returned.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = true;
		switch (item.getItemId()) {
		
		case R.id.app_sort:
			sort();
			break;
		case R.id.app_clean:
			uninstall();
			break;		
		case R.id.app_clear_data:
			clearData();
			break;
		case R.id.app_clear_cache:
			clearCache();
			break;
		case R.id.app_select:
			selectAll();
			break;
		case R.id.app_deselect:
			deselectAll();
			break;	
		case R.id.app_refresh:
			refresh();
			break;
		case R.id.app_root:
			rootmode();
			break;
		case R.id.app_donate:
			donate();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}

		return handled;

	}

	/**
	 * Runs whenever a started activity returns, here the uninstall screens. It reloads regardless
	 * of request or result code, so removed apps drop out of the list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		load();
	}
	
	/**
	 * Hides the ad banner when is_donate is set. Otherwise it requests an ad, but only on the
	 * first call.
	 */
	private void initAds() {
		AdView adview = (AdView) findViewById(R.id.adView);
		if (is_donate) {
			adview.setVisibility(View.GONE);
		} else {
			if (firstloadad) {
				AdRequest adRequest = new AdRequest();
				adview.loadAd(adRequest);
				firstloadad = false;
			}
		}
	}
	
	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to come before setContentView, which the framework enforces by
		// throwing.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		// The order matters. The comparators must exist before load sorts, initBilling sets
		// is_donate before initAds reads it, and list must be found before load attaches the
		// adapter to it.
		initCompare();
		initBilling();
		initAds();
		
		list = (ListView) this.findViewById(R.id.list);

		load();
		
		
		// A tap flips the item's checked state and sets the visible checkbox through the row's
		// view holder, instead of redrawing the whole list.
		list.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View item,
					int position, long id) {
				AppItem app = adapter.getItem(position);
				app.setChecked(!app.isChecked());

				AppItemViewHolder viewHolder = (AppItemViewHolder) item.getTag();
				viewHolder.getCheckBox().setChecked(app.isChecked());
			}
		});

		search = (EditText) findViewById(R.id.search);
		search.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// Every edit reloads with the new pattern, so each keystroke rescans all installed
				// packages.
				pattern = s.toString().toLowerCase();
				load();
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		ImageButton button = (ImageButton) findViewById(R.id.clear);
		button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Clearing the text fires afterTextChanged, which resets pattern to empty and
				// reloads.
				search.setText("");
			}
		});
		
	
	}

	/**
	 * Rebuilds the shown list: it empties the adapter, rescans packages, sorts by mode and
	 * refills. The first call creates the adapter around mApps itself, and later calls add each
	 * new item to that same adapter.
	 */
	private void load(){
		if(adapter!=null)
			adapter.clear();
		
		mApps = loadApps(root);
		
		if (sort == 0) {
			Collections.sort(mApps, ascByName);
		}
		if (sort == 1) {
			Collections.sort(mApps, descByName);
		}
		if (sort == 2) {
			Collections.sort(mApps, ascBySize);
		}
		if (sort == 3) {
			Collections.sort(mApps, descBySize);
		}
		if(adapter != null){
			for(int i =0; i<mApps.size();i++)
				adapter.add(mApps.get(i));
		}
			
		else
			adapter = new AppItemArrayAdapter(this, R.layout.main, R.id.text, mApps);
		
		// Icons are fetched only when the map is missing: on the first load, after refresh, and on
		// the first root enable. Other reloads reuse the cached icons. The task runs once the
		// adapter exists, as it hands the icons to it.
		if (mIcons == null) {
			
		    // Synchronized because the task's worker thread writes entries while getView reads
		    // them on the UI thread.
		    mIcons = Collections.synchronizedMap(new HashMap<String, Drawable>());
			
			(new LoadIconsTask()).execute(mApps.toArray(new AppItem[0]));
		}
		
		if (firstLoad){
			// A ListView needs its adapter set only once. Later loads change the adapter's
			// contents in place.
			list.setAdapter(adapter);
			firstLoad = false;
		}
			
		adapter.notifyDataSetChanged();
	}
	

	/**
	 * Walks all installed packages and builds one AppItem per app whose lowercased label contains
	 * pattern. Apps with FLAG_SYSTEM are skipped unless includeSysApps is set. Each item records
	 * its label, version, package name, data directory, source path, and APK size both as
	 * formatted text and as bytes.
	 */
	private List<AppItem> loadApps(final boolean includeSysApps) {
		AppItem app;
		final List<AppItem> apps = new ArrayList<AppItem>();
		final PackageManager packageManager = getPackageManager();

		final List<PackageInfo> packs = packageManager.getInstalledPackages(0);
		for (int i = 0; i < packs.size(); i++) {
			final PackageInfo p = packs.get(i);
			final ApplicationInfo a = p.applicationInfo;
			boolean is_sys = false;
			// skip system apps if they shall not be included
			if ((a.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
				if (!includeSysApps) {
					continue;
				} else {
					is_sys = true;
				}
			}
			app = new AppItem();

			String title = a.loadLabel(packageManager).toString();
			title = title.toLowerCase();
			if (title.contains(pattern)) {
				// The label is loaded again so the display keeps its original case. Only the
				// lowercased copy is used for matching.
				app.setTitle(a.loadLabel(packageManager).toString());
				app.setVersionName(p.versionName);
				app.setPackageName(p.packageName);
				app.setData(p.applicationInfo.dataDir);
				app.setInstallSize(calculateSize(p.applicationInfo.sourceDir));
				app.setSource(p.applicationInfo.sourceDir);
				app.setByteSize(byteSize(p.applicationInfo.sourceDir));
				app.setSystem(is_sys);
				apps.add(app);
			}

		}
		
		return apps;

	}

	/**
	 * Returns the length of the file at installPath, or 0 if it does not exist. It is a double,
	 * which the size comparators compare with Double.compare.
	 */
	private double byteSize(String installPath) {
		double size = 0;
		File file = new File(installPath);
		if (file.exists()) {
			size = file.length();
		}
		return size;
	}

	/**
	 * Formats the file length in the largest unit it strictly exceeds, dividing by 1024 per step,
	 * with up to two decimals. For example, 3,500,000 bytes is over 1,048,576 and prints as 3.34
	 * MB, exactly 1024 bytes prints as 1024 Bytes, and a missing file gives 0 Bytes.
	 */
	private String calculateSize(String installPath) {
		File file = new File(installPath);
		double size;
		String unit = "Bytes";
		if (file.exists()) {
			size = file.length();
			if (size > (1024 * 1024 * 1024)) {
				size /= (1024 * 1024 * 1024);
				unit = "GB";
			} else if (size > (1024 * 1024)) {
				size /= (1024 * 1024);
				unit = "MB";
			} else if (size > 1024) {
				size /= 1024;
				unit = "KB";
			}

		} else
			size = 0;
		return new DecimalFormat("###.##").format(size) + " " + unit;
	}


	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		com.actionbarsherlock.view.MenuInflater menuInflater = getSupportMenuInflater();
		// Fills the menu whose item ids onOptionsItemSelected switches on.
		menuInflater.inflate(R.menu.app_mgr_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Creates the billing service and purchase observer, registers the observer with
	 * ResponseHandler and asks whether billing is supported. A supported reply leads to
	 * restoreDatabase. is_donate is set true whenever queryAllPurchasedItems returns a non-null
	 * cursor.
	 */
	public void initBilling() {
		mHandler = new Handler();
		mPurchaseObserver = new MyPurchaseObserver(mHandler);
		mBillingService = new BillingService();
		mBillingService.setContext(this);
		
		mPurchaseDatabase = new PurchaseDatabase(UndroidActivity.this);
        ResponseHandler.register(mPurchaseObserver);
        mBillingService.checkBillingSupported();
		
		Cursor cursor = mPurchaseDatabase.queryAllPurchasedItems();
		if (cursor == null) 
			is_donate = false;		
		else 
			is_donate  = true;
	}

	/**
	 * Asks the billing service to restore past transactions and shows a toast, unless
	 * DB_INITIALIZED is already set. The flag is set only by a RESULT_OK restore response.
	 */
	private void restoreDatabase() {
		 SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		 boolean initialized = prefs.getBoolean(DB_INITIALIZED, false);
		 if (!initialized) {
		      mBillingService.restoreTransactions();
		      Toast.makeText(this, R.string.restoring_transactions, Toast.LENGTH_LONG).show();
		 }
	}
	
	/**
	 * Logs the product and its activity at info level. Html.fromHtml parses the bold markup, and
	 * toString drops it, leaving plain text.
	 */
	private void logProductActivity(String product, String activity) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(Html.fromHtml("<b>" + product + "</b>: "));
        sb.append(activity);
        Log.i(TAG, sb.toString());
    }
	
	/**
	 * Fetches each app's icon from PackageManager on a worker thread into the shared map, then
	 * hands the map to the adapter and redraws on the UI thread. Packages that cannot be found are
	 * logged and skipped, so their rows keep the launcher icon.
	 */
	private class LoadIconsTask extends AsyncTask<AppItem, Void, Void> {

        @Override
        protected Void doInBackground(AppItem... apps) {
			
			PackageManager manager = getApplicationContext()
					.getPackageManager();

			for (int i = 0; i < apps.length; i++) {
				AppItem app = apps[i];
				String pkgName = app.getPackageName();

				Drawable ico = null;
				try {
					ico = manager.getApplicationIcon(pkgName);
				} catch (NameNotFoundException e) {
					Log.e("ERROR", "Unable to find icon for package '"
							+ pkgName + "': " + e.getMessage());
				}

				// mIcons is read once and checked because refresh or the first root enable can
				// clear it or set it to null while this task runs; the map is synchronized.
				Map<String, Drawable> icons = mIcons;
				if (icons != null && ico != null) {
					icons.put(app.getPackageName(), ico);
				}
			}
			// Passes the current field, which can be a newer map from a later load than the one
			// this task filled.
			adapter.setIcons(mIcons);
			return null;        
        }

        @Override
        protected void onPostExecute(Void result) {
			// Runs on the UI thread, so the redraw picks up the icons gathered in the background.
			adapter.notifyDataSetChanged();
        }
    }
	
	/**
	 * Handles billing callbacks: it restores purchases when billing is supported, logs purchase
	 * and request results, sets is_donate on a purchase, and records a successful restore in
	 * preferences.
	 */
	private class MyPurchaseObserver extends PurchaseObserver {
        public MyPurchaseObserver(Handler handler) {
            super(UndroidActivity.this, handler);
        }

        @Override
        public void onBillingSupported(boolean supported) {
            if(supported)
                restoreDatabase();
        }

        @Override
        public void onPurchaseStateChange(PurchaseState purchaseState, String itemId,
                int quantity, long purchaseTime, String developerPayload) {
            // The payload is added to the log line only when the callback carries one.
            if (developerPayload == null) {
                logProductActivity(itemId, purchaseState.toString());
            } else {
                logProductActivity(itemId, purchaseState + "\n\t" + developerPayload);
            }

            if (purchaseState == PurchaseState.PURCHASED) {
            	is_donate = true;
            }
        }

        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
                ResponseCode responseCode) {
            // Each response code only picks a different log message; nothing else changes state
            // here.
            if (responseCode == ResponseCode.RESULT_OK) {
                logProductActivity(request.mProductId, "sending purchase request");
            } else if (responseCode == ResponseCode.RESULT_USER_CANCELED) {
                logProductActivity(request.mProductId, "dismissed purchase dialog");
            } else {
                logProductActivity(request.mProductId, "request purchase returned " + responseCode);
            }
        }

        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, ResponseCode responseCode) {
            if (responseCode == ResponseCode.RESULT_OK) {
                // Update the shared preferences so that we don't perform 
                // a RestoreTransactions again.
                SharedPreferences prefs = getPreferences(MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean(DB_INITIALIZED, true);
                edit.commit();
            }
        }

    }

	private enum Managed { MANAGED, UNMANAGED }
}
