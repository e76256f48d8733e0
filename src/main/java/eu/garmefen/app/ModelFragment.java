/*
 * Shows the car models for the brand chosen on the current page, loads them in the background, and
 * passes the user's pick on to the next page. onCreateView starts getModelsTask, shows a blocking
 * progress dialog and binds an empty list to the adapter. onPostExecute later fills that same list
 * and refreshes the adapter. Selections travel through static fields on MainActivity, and
 * currentPageType (PAGE1 or PAGE2) decides which brand and model fields are read and written.
 */
package eu.garmefen.app;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;

import eu.garmefen.util.ConfigAuto;
import eu.garmefen.util.Item;
import eu.garmefen.util.SimpleListAdapter;
import eu.garmefen.util.Util;

import java.util.ArrayList;

public class ModelFragment extends Fragment {

    private ProgressDialog progressDialog;
    private String data;
    private ArrayList<Item> items;
    private SimpleListAdapter adapter;

    private MainActivity.PageFragmentListener fragmentListener;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.list_screen, container, false);

        // The task starts before progressDialog and items are assigned. This works because
        // onPostExecute runs on the main thread only after onCreateView has returned, so both
        // fields are set by then.
        new getModelsTask().execute();

        progressDialog = new ProgressDialog(this.getActivity());
        progressDialog.setMessage(Util.getString("loading"));
        progressDialog.show();
        // With cancel disabled, the dialog stays up until onPostExecute or backPressed dismisses
        // it.
        progressDialog.setCancelable(false);

        ListView listView = (ListView) view.findViewById(R.id.listview);

        items = new ArrayList<Item>();
        adapter = new SimpleListAdapter(getActivity(), items);
        listView.setAdapter(adapter);
        listView.setDivider(null);

        if(MainActivity.currentPageType == MainActivity.PAGE1){
            FlurryAgent.logEvent(MainActivity.context.getResources().getString(R.string.models_screen));
        }else if(MainActivity.currentPageType == MainActivity.PAGE2){
            FlurryAgent.logEvent(MainActivity.context.getResources().getString(R.string.alarm_model));
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                if(MainActivity.currentPageType == MainActivity.PAGE1){
                    // A row whose value equals the brand's own value stands for the brand as a
                    // whole. Tapping it hands on an empty Item instead of that row.
                    if(items.get(position).getValue().equals(MainActivity.selectedBrand.getValue()))
                        addFilterFragment(new Item("",""));
                    else
                        addFilterFragment(items.get(position));
                }else if(MainActivity.currentPageType == MainActivity.PAGE2){
                    if(items.get(position).getValue().equals(MainActivity.selectedBrandAutoAlarm.getValue()))
                        addAlarmFragment(new Item("",""));
                    else
                        addAlarmFragment(items.get(position));
                }

            }

        });

        return view;
    }

    public void addFilterFragment(Item value){
        MainActivity.selectedModel = value;
        MainActivity.filterPageNr = MainActivity.FILTER;
        // fragmentListener is only set through setFragmentListener, so that must happen before any
        // row is tapped or a load finishes.
        fragmentListener.onSwitchToNextFragment();
    }

    public void addAlarmFragment(Item value){
        MainActivity.selectedModelAutoAlarm = value;
        // Unlike the filter path, the alarm path resets its page counter to 0 rather than to a
        // named constant.
        MainActivity.alarmsFilterPageNr = 0;
        fragmentListener.onSwitchToNextFragment();
    }

    public void setFragmentListener(MainActivity.PageFragmentListener listener) {
        fragmentListener = listener;
    }

    public void backPressed() {
        if(progressDialog!=null)
            progressDialog.dismiss();
    }

    private class getModelsTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            try {

                // If currentPageType matches neither page or the request throws, data stays as it
                // was, so a first load leaves it null and onPostExecute takes the failure
                // branches.
                if(MainActivity.currentPageType == MainActivity.PAGE1)
                    data = ApiManager.getModelsByBrand(MainActivity.selectedBrand.getId(), ConfigAuto.appId, Util.language);
                else if(MainActivity.currentPageType == MainActivity.PAGE2)
                    data = ApiManager.getModelsByBrand(MainActivity.selectedBrandAutoAlarm.getId(), ConfigAuto.appId, Util.language);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();
            if(data != null){
                ArrayList<Item> itemsTmp = ApiManager.getModels(data);
                if(itemsTmp != null){

                    // a single entry with id "null" means the brand has no separate models
                    if(itemsTmp.size() == 1 && itemsTmp.get(0).getId().equals("null")) {
                        // Any page type other than PAGE2 falls back to selectedBrand.
                        Item brand = MainActivity.currentPageType == MainActivity.PAGE2 ? MainActivity.selectedBrandAutoAlarm : MainActivity.selectedBrand;
                        items.add(new Item("",brand.getValue()));
                    } else
                        items.addAll(itemsTmp);
                    // The entry carrying allString goes in at index 0 after the models are added.
                    // For example, three models give four rows with that entry first.
                    items.add(0, new Item("",MainActivity.allString));
                    adapter.notifyDataSetChanged();

                }else {
                    // A response that parses to no list skips the screen and moves straight on
                    // with an empty model.
                    if(MainActivity.currentPageType == MainActivity.PAGE1)
                        addFilterFragment(new Item("",""));
                    else if(MainActivity.currentPageType == MainActivity.PAGE2)
                        addAlarmFragment(new Item("",""));
                }

            }else if(!Util.HaveNetworkConnection(getActivity())){
                // Null data leads to the no-internet dialog when there is no connection, and to
                // the generic problem dialog otherwise.
                Util.createNoInternetDialog(getActivity());
            } else
                Util.createOtherProblemDialog(getActivity());
        }

    }
}
