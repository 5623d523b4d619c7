/*
 * Supplies the twelve category pages of a view pager. getItem builds a new fragment for each index
 * from 0 to 11, and getCount reports exactly that many pages. The pager asks for a page only when
 * it needs one, and the empty destroyItem override skips the base class's page removal.
 */
package com.daldelio.egovmagazine.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.daldelio.egovmagazine.fragments.CorporateFragment;
import com.daldelio.egovmagazine.fragments.DaldelioTvFragment;
import com.daldelio.egovmagazine.fragments.GovernanceFragment;
import com.daldelio.egovmagazine.fragments.InfoSecurityFragment;
import com.daldelio.egovmagazine.fragments.InitiativesFragment;
import com.daldelio.egovmagazine.fragments.PolicyFragment;
import com.daldelio.egovmagazine.fragments.PowerEnergyFragment;
import com.daldelio.egovmagazine.fragments.StorageFragment;
import com.daldelio.egovmagazine.fragments.TechnologyFragment;
import com.daldelio.egovmagazine.fragments.TelecommunicationFragment;
import com.daldelio.egovmagazine.fragments.TopStoriesFragment;
import com.daldelio.egovmagazine.fragments.TransportationFragment;

public class TabsPagerAdapter extends FragmentStatePagerAdapter {
 
    public TabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }
 
    @Override
    public Fragment getItem(int index) {
 
        // Each call creates a fresh fragment, and the case order fixes the tab order, with top
        // stories first.
        switch (index) {
            case 0:
                // Top Stories fragment
                return new TopStoriesFragment();
            case 1:
                // Corporate IT fragment
                return new CorporateFragment();
            case 2:
                // Storage fragment
                return new StorageFragment();
            case 3:
                // Power & Energy fragment
                return new PowerEnergyFragment();
            case 4:
                // Governance fragment
                return new GovernanceFragment();
            case 5:
                // Information Security fragment
                return new InfoSecurityFragment();
            case 6:
                // Policy fragment
                return new PolicyFragment();
            case 7:
                // Technology fragment
                return new TechnologyFragment();
            case 8:
                // Transportation fragment
                return new TransportationFragment();
            case 9:
                // Telecommunication fragment
                return new TelecommunicationFragment();
            case 10:
                // Daldelio TV fragment
                return new DaldelioTvFragment();
            case 11:
                // Initiatives fragment
                return new InitiativesFragment();

        }
 
        // Only reached for an index outside 0 to 11, which the pager does not request while
        // getCount returns 12.
        return null;
    }

    @Override
    public int getCount() {
        // Must match the number of cases in getItem, so adding or removing a page means changing
        // both together.
        return 12;
    }


    //prevents fragment of being destroyed
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
