/*
 * Shows one node as a pager page and handles its like button. When the view is created, it uses
 * the node cached under nid in the application-wide map, or else loads the node on a background
 * task that stores it in that map, where NodeActivity also reads nodes for sharing. build fills
 * the views from a node. like sends a like request for each id not yet in the liked-nodes map and
 * adds the id to that map whatever the outcome. The event and isOnline helpers reach the host
 * through activity() and swallow their own failures.
 */
package com.norbetra;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.norbetra.json.Like;
import com.norbetra.json.LoadService;
import com.norbetra.json.Node;

public class NodeFragment extends Fragment {

    /**
     * Set by NodeAdapter before the fragment is added. It is the key for both the node map and the
     * liked map.
     */
    Integer nid;
    String type;
    boolean loaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.node, null);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        final AsyncTask task = new AsyncTask() {

            // Result of the load, visible to onPostExecute; it stays null on failure.
            Node node;

            @Override
            protected void onPreExecute() {
                view.findViewById(R.id.contentLayout).setVisibility(View.GONE);
                view.findViewById(R.id.progressLayout).setVisibility(View.VISIBLE);
            }


            @Override
            protected Object doInBackground(Object[] params) {
                LoadService service = new LoadService();
                try {
                    node = service.apiNode(type,nid);
                    loaded = true;
                    // Caching here lets a recreated page and the activity's share buttons reuse
                    // the node without another request.
                    NorbetraApplication.getMap().put(nid, node);
                }catch (Exception e){
                    // On failure node stays null. build then does nothing, so the progress view
                    // stays up, and onPostExecute tells the user why.
                    event(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                build(view, node);
                // getActivity is null once the fragment is detached, so no toast is shown then.
                if (node == null && getActivity() != null)
                    Toast.makeText(getActivity(), isOnline() ? R.string.some_internal_error : R.string.no_internet, Toast.LENGTH_SHORT).show();
            }
        };

        // use the cached node if present, otherwise load it
        Node node = find();
        if (node != null) {
            build(view, node);
        } else {
            task.execute();
        }

        // The listener is set at once, even while the node is still loading.
        view.findViewById(R.id.like_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                like();
            }
        });

    }

    /**
     * Does nothing for a null node. Each text field is shown only when the node has it, and author
     * and title are hidden when null. The like button is only ever made visible here, so its
     * layout default applies when likes is null. Every non-null build logs a view event, including
     * builds from the cache.
     */
    void build(View v, Node node) {
        if (node != null) {
            v.findViewById(R.id.contentLayout).setVisibility(View.VISIBLE);
            v.findViewById(R.id.progressLayout).setVisibility(View.GONE);

            if (node.body != null) {
                TextView textBody = ((TextView) v.findViewById(R.id.body));
                textBody.setText(node.body);
            }

            if (node.author != null) {
                ((TextView) v.findViewById(R.id.author)).setText(node.author);
                v.findViewById(R.id.author).setVisibility(View.VISIBLE);
            } else {
                v.findViewById(R.id.author).setVisibility(View.GONE);
            }

            if (node.title != null) {
                v.findViewById(R.id.title).setVisibility(View.VISIBLE);
                ((TextView) v.findViewById(R.id.title)).setText(node.title);
            } else {
                v.findViewById(R.id.title).setVisibility(View.GONE);
            }

            if (node.likes != null) {
                TextView likeCount = ((TextView) v.findViewById(R.id.like_count));
                // likes is a String, so setText shows it as is rather than looking it up as a
                // resource id.
                likeCount.setText(node.likes);
                v.findViewById(R.id.like_button).setVisibility(View.VISIBLE);
            }

            event("Node", "view", "node/" + nid, 0L);
        }
    }


    /**
     * Refuses a second like for an id already in the liked map and shows a toast; otherwise it
     * sends the like on a background task. The id is added to the liked map after any answer, so a
     * failed request is not retried either.
     */
    void like(){
        if (NorbetraApplication.getLikedNodes().containsKey(nid)){
            Toast.makeText(getActivity(),R.string.faqat_bir_marta,Toast.LENGTH_SHORT).show();
            event("LIKE", "Siz like qilgansiz", "node/" + nid, 0L);
            return;
        }

        AsyncTask task = new AsyncTask() {

            Like like;

            @Override
            protected void onPreExecute() {
                getView().findViewById(R.id.likeProgressBar).setVisibility(View.VISIBLE);
            }

            @Override
            protected Object doInBackground(Object[] params) {

                LoadService service = new LoadService();
                try {
                    // Any failure leaves like null, which onPostExecute handles in the toast
                    // branch.
                    like = service.apiPlus1(nid);
                } catch (Exception e) {
                    like = null;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                // The page may have been left before the answer came, taking its view with it.
                View view = getView();
                if (view != null)
                    view.findViewById(R.id.likeProgressBar).setVisibility(View.GONE);


                // Only a positive count counts as success. For example, a value of 5 is shown as
                // "5" and written back to the cached node, so a rebuilt page shows it, while null
                // or 0 goes to the toast branch.
                if (like != null && like.value != null && like.value > 0) {
                    if (view != null)
                        ((TextView) view.findViewById(R.id.like_count)).setText("" + like.value);
                    NorbetraApplication.getMap().get(nid).likes = like.value + "";
                    event("LIKE", "Like", "node/" + nid, 0L);
                } else {
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), R.string.faqat_bir_marta, Toast.LENGTH_SHORT).show();
                    event("LIKE", "Siz like qilgansiz", "node/" + nid, 0L);
                }

                NorbetraApplication.getLikedNodes().put(nid, true);
            }
        };
        task.execute();
    }

    /**
     * Returns the cached node for nid, or null; an error during lookup is treated as a miss.
     */
    Node find() {
        try {
            if (NorbetraApplication.getMap().containsKey(nid))
                return NorbetraApplication.getMap().get(nid);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns the host activity, or null when the fragment is detached.
     */
    BaseFragmentActivity activity(){
        BaseFragmentActivity base = null;
        try {
            base = (BaseFragmentActivity) getActivity();
        }catch (Exception e){
            event(e);
        }
        return base;
    }

    /**
     * Sends an analytics event through the host's tracker when both exist. A detached fragment
     * makes activity() return null, and the resulting exception is swallowed, so the event is
     * dropped.
     */
    public void event(String category, String action, String label, Long value){
        try {

            if (activity().getTracker() != null){
                activity().getTracker().sendEvent(category, action, label, value);
            }
        }catch (Exception e){}

    }

    public void event(Throwable throwable){
        try {
            if (activity().getTracker()!= null){
                activity().getTracker().sendException(getClass().getSimpleName(),throwable,false);
            }
        }catch (Exception e){}
    }

    /**
     * Returns true only when a network is connected or connecting. No network, a detached fragment
     * or any caught error gives false.
     */
    protected boolean isOnline() {
        boolean isOnline = false;
        try{
            ConnectivityManager cm = (ConnectivityManager) activity().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm.getActiveNetworkInfo() != null
                    && cm.getActiveNetworkInfo().isConnectedOrConnecting()) {
                isOnline = true;
            }
        }catch (Exception e){
            event(e);
        }
        return isOnline;
    }

}
