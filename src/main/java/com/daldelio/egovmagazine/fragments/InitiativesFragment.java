package com.daldelio.egovmagazine.fragments;

/**
 * The Initiatives tab: posts of category 1042, shown as the Daldelio TV tab shows its own.
 */
public class InitiativesFragment extends DaldelioTvFragment {

	public InitiativesFragment() {
		super("1042", "Initiatives");
	}
}
