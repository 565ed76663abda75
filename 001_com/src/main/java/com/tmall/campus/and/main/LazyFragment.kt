package com.tmall.campus.and.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.tmall.campus.ui.base.BaseFragment

/**
 * The host Fragment that manages a child Fragment with delayed loading.
 *
 * Its core responsibility is to hold the container View.
 * It only instantiates `targetFragmentClass` on resume, once the container View exists.
 *
 */
class LazyFragment : Fragment() {

    private var targetFragmentClass: Class<out Fragment>? = null
    private var containerView: FrameLayout? = null
    private var containerId = View.NO_ID

    /**
     * The real instantiated Fragment. It will be null until created.
     */
    var realFragment: Fragment? = null

    /**
     * A flag to ensure the real Fragment is only created once.
     */
    private var isFragmentCreated = false

    private var isViewCreated = false

    /**
     * Cached browse task id and time, applied when the real Fragment is created.
     */
    private var browseTaskId: String? = null
    private var browseTime: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The class travels as a Serializable argument, so it survives the host being recreated by
        // the FragmentManager.
        targetFragmentClass = arguments?.getSerializable(KEY_FRAGMENT_CLASS) as? Class<out Fragment>
        containerId = savedInstanceState?.getInt(KEY_CONTAINER_ID, View.NO_ID) ?: View.NO_ID
        if (containerId == View.NO_ID) containerId = View.generateViewId()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_CONTAINER_ID, containerId)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Both this flag and containerView must be set before createRealFragment will run.
        isViewCreated = true
        containerView = FrameLayout(requireContext()).apply {
            // A generated id lets the child transaction target this container even when several
            // LazyFragment pages are alive at once.
            id = containerId
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        return containerView
    }

    /**
     * Create the real Fragment lazily once the view container is ready.
     */
    override fun onResume() {
        super.onResume()
        createRealFragment()
    }

    /**
     * Runs at most once per view lifetime; it returns early until the class is known and the
     * container exists.
     */
    fun createRealFragment() {
        // Use isFragmentCreated to ensure this logic executes only once.
        if (isFragmentCreated || targetFragmentClass == null || !isViewCreated || containerView == null) {
            // Calling it again after creation never adds a second child fragment.
            return // As long as the fragment is already created, or the prerequisites are not met, do nothing.
        }

        // Any failure here is only printed; the flag stays false, so the next resume tries again.
        try {
            // Create a new real Fragment instance.
            val fragment = targetFragmentClass!!.newInstance()
            // realFragment is assigned before the commit, so callers see it even while the
            // transaction is still pending.
            realFragment = fragment

            // Add the new Fragment to the container View.
            childFragmentManager.beginTransaction()
                .replace(containerView!!.id, fragment)
                .commitAllowingStateLoss()

            // Mark the creation as complete.
            isFragmentCreated = true

            // Immediately execute the lazy-loaded browse task.
            (fragment as? BaseFragment)?.onBrowseTaskStart(browseTaskId, browseTime)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Caches the browse task parameters; they are applied when the real Fragment is created.
     */
    fun onLazyBrowseTaskStart(browseTaskId: String?, browseTime: Int?) {
        // Caches the current parameters.
        this.browseTaskId = browseTaskId
        // Only cached here; nothing reaches the child until createRealFragment runs, which passes
        // the latest cached pair.
        this.browseTime = browseTime
    }

    // onDestroyView cleans up the container's reference.
    override fun onDestroyView() {
        super.onDestroyView()
        isViewCreated = false
        // Clearing the flag lets the next onCreateView and onResume build a fresh child inside the
        // new container.
        isFragmentCreated = false // Reset the flag.
        realFragment = null
        containerView = null
    }

    companion object {
        private const val KEY_FRAGMENT_CLASS = "fragment_class"
        private const val KEY_CONTAINER_ID = "container_id"

        /**
         * The tab's class is stored in arguments rather than a field so it is restored after
         * process death.
         */
        fun newInstance(fragmentClass: Class<out Fragment>): LazyFragment {
            val fragment = LazyFragment()
            val args = Bundle()
            args.putSerializable(KEY_FRAGMENT_CLASS, fragmentClass)
            fragment.arguments = args
            return fragment
        }
    }
}
