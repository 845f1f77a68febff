/*
 * Shows three photo slots backed by mPhotos, a list of at most three URIs that survives recreation
 * through the saved state. Camera previews are saved as JPEG files in the cache, while gallery
 * picks are added as returned; both go through addPhoto, which refuses a fourth photo. The submit
 * button passes a copy of the list to VoucherUploadViewModel, whose LiveData drives showResult to
 * show a wait, success or error panel in place of the photo area. mUploaded, set on success, lets
 * Back leave without asking.
 */
package com.oplus.postmanservice.remotediagnosis.ui.voucher

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.remotediagnosis.R
import com.oplus.postmanservice.remotediagnosis.databinding.FragmentVoucherUploadBinding
import com.oplus.postmanservice.remotediagnosis.ui.BaseRemoteFragment
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * The proof photos the remote side asks for (smuggling_proof_upload): the user adds up to three
 * photos (camera or gallery), views or deletes them, and submits them to the pre-signed URLs in
 * the "data" argument. Back, or OK after the upload, returns to the diagnosis screen; leaving
 * without an upload tells the remote side it was cancelled (VoucherUploadViewModel.onCleared).
 */
class VoucherUploadFragment : BaseRemoteFragment() {
    private lateinit var mBinding: FragmentVoucherUploadBinding
    /**
     * Created on first use, in onCreate. NewInstanceFactory builds it with no constructor
     * arguments, scoped to this fragment.
     */
    private val mViewModel: VoucherUploadViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory())[VoucherUploadViewModel::class.java]
    }
    private val mPhotos = ArrayList<Uri>()
    /**
     * Set only by the Success branch of showResult; it is not put into the saved state.
     */
    private var mUploaded = false

    /**
     * TakePicturePreview hands back a bitmap, or null when the user cancels; a failed save adds
     * nothing.
     */
    private val mTakePhoto = registerForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap ->
        bitmap?.let { savePhoto(it)?.let { uri -> addPhoto(uri) } }
    }

    private val mPickPhoto = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { addPhoto(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing data argument reaches the view model as an empty string; requireArguments
        // throws when the fragment has no arguments at all.
        mViewModel.init(requireArguments().getString("data") ?: "")
        // Restores the list written in onSaveInstanceState; on first creation savedInstanceState
        // is null and the list stays empty.
        savedInstanceState?.getParcelableArrayList("voucher_photos", Uri::class.java)?.let { mPhotos.addAll(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mBinding = FragmentVoucherUploadBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val slots = photoSlots()
        val deletes = deleteButtons()
        // Slot i and delete button i share an index, which relies on both lists holding three
        // views in the same order.
        for (i in slots.indices) {
            slots[i].setOnClickListener { onSlotClick(i) }
            deletes[i].setOnClickListener {
                // Delete buttons are visible only for filled slots (see showPhotos), so i is below
                // the list size here; later photos move down one slot.
                mPhotos.removeAt(i)
                showPhotos()
            }
        }
        // A copy is passed, so adding or deleting photos later does not change the list being
        // uploaded.
        mBinding.btnVoucher.setOnClickListener { mViewModel.upload(ArrayList(mPhotos)) }
        // Tied to the view's lifecycle; a recreated view observes again and at once receives the
        // latest result, so the status panel comes back.
        mViewModel.mLiveData.observe(viewLifecycleOwner) { showResult(it) }
        showPhotos()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList("voucher_photos", mPhotos)
    }

    override fun onBackPressed() {
        // After a successful upload Back leaves at once; otherwise a dialog asks first, and only
        // Close leaves.
        if (mUploaded) {
            mDiagnosisViewModel.switch2Connected()
            return
        }
        activity?.let {
            COUIAlertDialogBuilder(it)
                .setTitle(R.string.voucher_back_tips)
                .setMessage(R.string.voucher_back_tips_content)
                .setPositiveButton(R.string.close) { _, _ -> mDiagnosisViewModel.switch2Connected() }
                .setNegativeButton(R.string.cancel, null)
                .create().show()
        }
    }

    private fun photoSlots(): List<ImageView> =
        listOf(mBinding.ivVoucher1, mBinding.ivVoucher2, mBinding.ivVoucher3)

    private fun deleteButtons(): List<ImageView> =
        listOf(mBinding.ivVoucherDelete1, mBinding.ivVoucherDelete2, mBinding.ivVoucherDelete3)

    private fun onSlotClick(index: Int) {
        when {
            // Example with two photos: slots 0 and 1 open the zoom screen, slot 2 (the plus) opens
            // the picker, and a click on a slot past the plus does nothing.
            index < mPhotos.size -> VoucherZoomActivity.startZoom(requireActivity(), mPhotos[index])
            index == mPhotos.size -> showPickDialog()
        }
    }

    private fun showPickDialog() {
        // Item 0 of the array starts the camera; any other item opens the gallery for any image
        // type.
        COUIAlertDialogBuilder(requireContext())
            .setTitle(R.string.voucher_take_photo)
            .setItems(R.array.voucher_dialog_buttons) { _, which ->
                if (which == 0) mTakePhoto.launch(null) else mPickPhoto.launch("image/*")
            }
            .create().show()
    }

    private fun addPhoto(uri: Uri) {
        // At three photos no slot shows a plus, and a result that still arrives is dropped.
        if (mPhotos.size < MAX_PHOTOS) {
            mPhotos.add(uri)
            showPhotos()
        }
    }

    /** A camera preview goes to a file of the cache, which the upload reads. */
    private fun savePhoto(bitmap: Bitmap): Uri? {
        // The current time in milliseconds names the file, so successive photos get separate files
        // in the cache.
        val file = File(requireContext().cacheDir, "voucher_${System.currentTimeMillis()}.jpeg")
        return try {
            // Quality is 90 of 100; only an IOException from the stream makes this return null.
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, it) }
            Uri.fromFile(file)
        } catch (e: IOException) {
            Log.e(TAG, "savePhoto: $e")
            null
        }
    }

    /** Filled slots show their photo and a delete button, the next slot a plus, later ones nothing. */
    private fun showPhotos() {
        val slots = photoSlots()
        val deletes = deleteButtons()
        for (i in slots.indices) {
            when {
                i < mPhotos.size -> {
                    slots[i].setImageURI(mPhotos[i])
                    slots[i].visibility = View.VISIBLE
                    deletes[i].visibility = View.VISIBLE
                }
                i == mPhotos.size -> {
                    slots[i].setImageResource(R.drawable.ic_voucher_plus)
                    slots[i].visibility = View.VISIBLE
                    deletes[i].visibility = View.GONE
                }
                else -> {
                    // INVISIBLE still takes up its space in the layout, unlike GONE.
                    slots[i].visibility = View.INVISIBLE
                    deletes[i].visibility = View.GONE
                }
            }
        }
        // Submitting needs at least one photo.
        mBinding.btnVoucher.isEnabled = mPhotos.isNotEmpty()
    }

    private fun showResult(result: Result) {
        // Every result hides the photo area, and no branch shows it again, so a retry resubmits
        // the same photos from the status panel.
        mBinding.clVoucherContent.visibility = View.GONE
        mBinding.clVoucherStatus.visibility = View.VISIBLE
        when (result) {
            is Result.Wait -> {
                mBinding.ivVoucherStatus.setImageResource(R.drawable.ic_loading)
                mBinding.tvVoucherStatus.setText(R.string.voucher_submiting)
                mBinding.tvVoucherStatusTips.text = ""
                mBinding.btnVoucherStatus.visibility = View.GONE
            }
            is Result.Success -> {
                mUploaded = true
                mBinding.ivVoucherStatus.setImageResource(R.drawable.ic_detect_complete)
                mBinding.tvVoucherStatus.setText(R.string.voucher_submit_success)
                mBinding.tvVoucherStatusTips.text = ""
                mBinding.btnVoucherStatus.setText(R.string.known)
                mBinding.btnVoucherStatus.setOnClickListener { mDiagnosisViewModel.switch2Connected() }
                mBinding.btnVoucherStatus.visibility = View.VISIBLE
            }
            is Result.Error -> {
                mBinding.ivVoucherStatus.setImageResource(R.drawable.ic_voucher_fail)
                mBinding.tvVoucherStatus.setText(R.string.voucher_submit_fail)
                mBinding.tvVoucherStatusTips.setText(R.string.voucher_submit_fail_tips)
                mBinding.btnVoucherStatus.setText(R.string.voucher_submit_repeat)
                // A retry sends a fresh copy of the current list through the same view model.
                mBinding.btnVoucherStatus.setOnClickListener { mViewModel.upload(ArrayList(mPhotos)) }
                mBinding.btnVoucherStatus.visibility = View.VISIBLE
            }
        }
    }

    companion object {
        private const val TAG = "VoucherUploadFragment"
        private const val MAX_PHOTOS = 3
        private const val JPEG_QUALITY = 90
    }
}
