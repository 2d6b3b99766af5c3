/*
 * Fragment hosting two pages in a ViewPager behind tabs. onCreateView inflates the layout, records
 * the premium flag and links the TabLayout to the ViewPager. onViewCreated shows the banner, and
 * when the device is offline without premium it shows a toast and pops the whole back stack; it
 * then still builds the adapter with both pages. refreshStock reaches the first page through the
 * adapter and calls applyKeyword on it.
 */
package report;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.galdanix.griyopos.R;
import com.galdanix.griyopos.view.StockProductReportFragment;
import com.galdanix.griyopos.view.VNvg;

import app.adapter.TabPagerAdapter;

import app.prefs.AppPreferences;
import app.prefs.NetworkUtil;

public class StockReportFragment extends Fragment {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private View rootView;

    /**
     * Never reassigned here. If it were false, onViewCreated would return before pagerAdapter is
     * set, and refreshStock would fail on null.
     */
    private boolean internetRequired = true;
    /**
     * Set in onCreateView, which runs before onViewCreated reads it.
     */
    private boolean isPremium = false;

    private TabPagerAdapter pagerAdapter;

    @Override
    public void onResume() {
        super.onResume();
        ((VNvg) requireActivity()).runAdmobBanner(rootView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootView = view;

        ((VNvg) requireActivity()).runAdmobBanner(view);

        if (!internetRequired) {
            return;
        }

        try {
            // Exceptions from the connectivity check or the toast are swallowed, and setup
            // continues below either way.
            if (!NetworkUtil.isOnline(getActivity()) && !isPremium) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.tidak_ada_internet_premium), Toast.LENGTH_SHORT).show();
                getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        } catch (Exception ignored) {
        }

        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        // The fully qualified name distinguishes the first page's class from this fragment, which
        // shares its simple name. Page 0 must stay that class for the cast in refreshStock.
        pagerAdapter.addFragment(new com.galdanix.griyopos.view.StockReportFragment(), getString(R.string.stock_product));
        pagerAdapter.addFragment(new StockProductReportFragment(), getString(R.string.stock_material));

        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Must run after onViewCreated has built pagerAdapter. instantiateItem returns the page at
     * position 0 so applyKeyword can run on it.
     */
    public void refreshStock() {
        ((com.galdanix.griyopos.view.StockReportFragment) pagerAdapter.instantiateItem(viewPager, 0)).applyKeyword();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.laporan_stock, container, false);
        AppPreferences.getInstance(getActivity())
                .setFragmentAction("ID_LAPORAN_STOK");

        // Read here so the offline check in onViewCreated can let premium users stay on the
        // screen.
        isPremium = AppPreferences.getInstance(getActivity()).canAccessAll();

        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);

        tabLayout.setupWithViewPager(viewPager);

        return view;
    }
}
