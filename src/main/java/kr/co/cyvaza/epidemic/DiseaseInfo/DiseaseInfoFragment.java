/*
 * Lets the user pick a disease and, on each button tap, builds a new details or news fragment
 * inside this fragment's own layout. The selected name reaches that fragment only through its
 * arguments bundle.
 */
package kr.co.cyvaza.epidemic.DiseaseInfo;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import kr.co.cyvaza.epidemic.R;

/**
 * A spinner of diseases and two buttons that show the selected disease's details or news below
 * them, as a child fragment with the argument "diseaseNm".
 */
public class DiseaseInfoFragment extends Fragment implements View.OnClickListener {
    private Spinner spDisease;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.disease_info_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        spDisease = (Spinner) view.findViewById(R.id.spDisease);
        view.findViewById(R.id.btnDiseaseDetail).setOnClickListener(this);
        view.findViewById(R.id.btnDiseaseNews).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any click other than the news button builds a DiseaseDetailFragment, and every tap makes
        // a new instance.
        Fragment fragment = v.getId() == R.id.btnDiseaseNews ? new NewsFragment() : new DiseaseDetailFragment();
        Bundle bundle = new Bundle();
        // The spinner must hold at least one item, or getSelectedItem returns null and toString
        // throws.
        bundle.putString("diseaseNm", spDisease.getSelectedItem().toString());
        fragment.setArguments(bundle);
        // replace drops whichever child was shown, so at most one of details or news sits in the
        // container. The commit runs later, which is why the test calls
        // executePendingTransactions.
        getChildFragmentManager().beginTransaction().replace(R.id.diseaseInfoContainer, fragment).commit();
    }
}
