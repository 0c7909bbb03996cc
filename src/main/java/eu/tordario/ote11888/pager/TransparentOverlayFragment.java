/*
 * Lays a full-size transparent FrameLayout over the view built by the base fragment, adding it as
 * the last child so it draws above the rest. The base view must be a ViewGroup for the cast to
 * succeed.
 */
package eu.tordario.ote11888.pager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.tordario.ote11888.ui.base.BaseFragment;

import org.holoeverywhere.widget.FrameLayout;

public class TransparentOverlayFragment extends BaseFragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		FrameLayout overlay = new FrameLayout(getActivity());
		overlay.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		((ViewGroup) root).addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return root;
	}
}
