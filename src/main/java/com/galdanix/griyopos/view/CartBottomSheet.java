/*
 * Shows a bottom sheet of cart actions; tapping a row passes that row's view id to the host
 * activity, which must implement OnItemClickListener, and closes the sheet. Note, internal note
 * and ETA texts come in as arguments through newInstance and are set in onViewCreated. The
 * estimate row is hidden unless the trx-deadline setting is "1".
 */
package com.galdanix.griyopos.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textview.MaterialTextView;

import com.galdanix.griyopos.R;

import dao.SettingDao;

public class CartBottomSheet extends BottomSheetDialogFragment {
    ImageView closeImage;
    TableRow discountRow, extraItemRow, noteRow, estimateRow, clearCartRow, internalNoteRow;
    MaterialTextView etaText, noteText, internalNoteText;
    /**
     * Set in onAttach from the host context; every row handler except close calls it.
     */
    OnItemClickListener itemClickListener;

    private void onInternalNoteClick(View view) {
        itemClickListener.onItemClick(view.getId());
        dismiss();
    }

    private void onDiscountClick(View view) {
        itemClickListener.onItemClick(view.getId());
        dismiss();
    }

    private void onEstimateClick(View view) {
        itemClickListener.onItemClick(view.getId());
        dismiss();
    }

    private void onExtraItemClick(View view) {
        itemClickListener.onItemClick(view.getId());
        dismiss();
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onClearCartClick(View view) {
        itemClickListener.onItemClick(view.getId());
        dismiss();
    }

    /**
     * Receives the id of the tapped row, such as R.id.trClearCart, so the host tells actions apart
     * by id.
     */
    public interface OnItemClickListener {
        void onItemClick(int viewId);
    }

    private void onNoteClick (View view) {
        itemClickListener.onItemClick(view.getId());
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bottom_sheet_cart, container, false);
        closeImage = rootView.findViewById(R.id.imgClose);
        discountRow = rootView.findViewById(R.id.trTambahDiskonTotal);
        extraItemRow = rootView.findViewById(R.id.trTambahExtaItem);
        noteRow = rootView.findViewById(R.id.trTambahCatatan);
        internalNoteRow = rootView.findViewById(R.id.trInternalNote);
        estimateRow = rootView.findViewById(R.id.trPerkiraan);
        clearCartRow = rootView.findViewById(R.id.trClearCart);
        noteText = rootView.findViewById(R.id.tvCatatan);
        internalNoteText = rootView.findViewById(R.id.tvInternalNote);
        etaText = rootView.findViewById(R.id.tvETA);

        // contentEquals compares the stored flag with "1"; any other value hides the estimate row,
        // which still gets its listener.
        if(!new SettingDao(requireContext()).getTrxUseDeadline().contentEquals("1")) {
            estimateRow.setVisibility(View.GONE);
        }
        setClickListeners();
        return rootView;
    }

    /**
     * Stores the three strings as arguments; onViewCreated reads them with requireArguments, which
     * throws if the sheet was built without arguments.
     */
    public static CartBottomSheet newInstance(String note, String internalNote, String eta) {
        CartBottomSheet fragment = new CartBottomSheet();
        Bundle args = new Bundle();
        args.putString("note", note);
        args.putString("eta", eta);
        args.putString("internal_note", internalNote);
        fragment.setArguments(args);
        return fragment;
    }

    private void setClickListeners() {
        noteRow.setOnClickListener(this::onNoteClick);
        internalNoteRow.setOnClickListener(this::onInternalNoteClick);
        discountRow.setOnClickListener(this::onDiscountClick);
        estimateRow.setOnClickListener(this::onEstimateClick);
        extraItemRow.setOnClickListener(this::onExtraItemClick);
        closeImage.setOnClickListener(this::onCloseClick);
        clearCartRow.setOnClickListener(this::onClearCartClick);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = requireArguments();
        noteText.setText(args.getString("note"));
        internalNoteText.setText(args.getString("internal_note"));
        etaText.setText(args.getString("eta"));
        // The note text is always shown and the ETA text always hidden, even though both were just
        // filled.
        noteText.setVisibility(View.VISIBLE);
        etaText.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host that does not implement the listener fails here at attach time, with a
            // message naming the context, rather than later on a click.
            itemClickListener = (OnItemClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() +
                    " must implement onItemClickListener");
        }
    }
}
