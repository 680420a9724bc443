/*
 * Supplies a ViewPager with one NodeFragment per id in the Nids list. Each fragment gets the id at
 * its position and the shared type string, so it can load its own node.
 */
package com.norbetra;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norbetra.json.Nids;

public class NodeAdapter extends FragmentPagerAdapter {


    Nids nids;
    String type;

    public NodeAdapter(FragmentManager fm, Nids nids, String type) {
        super(fm);
        this.nids = nids;
        this.type = type;
    }

    @Override
    public Fragment getItem(int position) {
        NodeFragment frag = new NodeFragment();
        frag.nid = nids.getNids().get(position);
        frag.type = type;
        return frag;
    }

    @Override
    public int getCount() {
        return nids.getNids().size();
    }


}
