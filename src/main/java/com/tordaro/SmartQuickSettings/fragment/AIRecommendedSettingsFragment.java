/*
 * Shows a searchable list of recommended settings from an activity-scoped SettingsCommonViewModel,
 * with typed or spoken queries and a banner ad. In onViewCreated, observed data is pushed into
 * AIRecommendedSettingsAdapter. The same adapter filters it from the text box, the search button,
 * the keyboard action key or a speech result. After every data set or filter, updateEmptyView
 * swaps the list card and the empty card based on the adapter's item count. The banner manager
 * follows the view: it is created after the view is laid out, paused and resumed with the
 * fragment, and destroyed with the view.
 */
package com.tordaro.SmartQuickSettings.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaro.SmartQuickSettings.MainActivity;
import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.mysettings.AIRecommendedSettingsAdapter;
import com.tordaro.SmartQuickSettings.mysettings.SettingsCommonViewModel;
import com.tordaro.SmartQuickSettings.util.AdmobBannerManager;
import com.tordaro.SmartQuickSettings.util.CommonUtils;
import com.tordaro.SmartQuickSettings.util.FirebaseAnalyticsManager;
import com.tordaro.SmartQuickSettings.util.GoogleMobileAdsConsentManager;
import com.tordaro.SmartQuickSettings.util.Logger;
import com.tordaro.SmartQuickSettings.util.SmartAppsUtils;

import java.util.ArrayList;

public class AIRecommendedSettingsFragment extends Fragment {
	private static final String LOG_TAG1 = "AIRecommendedSettingsFragment";
	private static final String LOG_TAG2 = "QuickSettings";

	/**
	 * Taken from the activity's ViewModelProvider, so other fragments of the same activity share
	 * this instance and its data.
	 */
	private SettingsCommonViewModel viewModel;
	private AIRecommendedSettingsAdapter adapter;
	private RecyclerView recyclerView;
	private EditText etSearch;
	private TextView tvEmpty;
	private ImageView ivSearch, ivReset;

	/**
	 * Both launchers are registered in onViewCreated. That runs while the fragment is still
	 * CREATED, which the Activity Result API requires before the fragment starts.
	 */
	private ActivityResultLauncher<Intent> voiceLauncher;
	private ActivityResultLauncher<String> permissionLauncher;
	private AdmobBannerManager bannerAdManager;
	private FrameLayout adContainerView;
	private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;

	/**
	 * Item ids for the menu built in setupMenu; onMenuItemSelected tells items apart only by these
	 * values.
	 */
	private static final int MENU_RECOMMEND    = 10002;
	private static final int MENU_REFRESH      = 10011;
	private static final int MENU_VIEW_ALL_ITEMS    = 10012;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");

		super.onCreate(savedInstanceState);

		// Only reads and logs the consent state here; whether a banner may load is decided later
		// by showBannerIfAllowed.
		googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(requireActivity());
		Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isGDPR()->"+googleMobileAdsConsentManager.isGDPR(requireActivity()));
		Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:canRequestAds()->"+googleMobileAdsConsentManager.canRequestAds());
		Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isPrivacyOptionsRequired()->"+googleMobileAdsConsentManager.isPrivacyOptionsRequired());
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
							 @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_ai_recommended_settings, container, false);
	}

	@Override
	public void onDestroy() {
		Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");
		// onDestroyView already destroys the manager and nulls the field, so this only acts if a
		// manager still exists when the fragment itself is destroyed.
		if (bannerAdManager != null) {
			bannerAdManager.destroy();
		}

		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		if (bannerAdManager != null) {
			bannerAdManager.destroy();
			bannerAdManager = null;
		}

		super.onDestroyView();
	}

	@Override
	public void onPause() {
		Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");
		if (bannerAdManager != null) {
			bannerAdManager.pause();
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");

		// Logs the screen view each time the fragment resumes, so returning to it counts again.
		FirebaseAnalyticsManager analyticsManager = FirebaseAnalyticsManager.getInstance(requireContext());
		analyticsManager.logScreenView("QS_AIRecommendedSettingsFragment", "QS_AIRecommendedSettingsFragment");

		super.onResume();

		// Fixed title and drawer indices are handed to the host only when it is MainActivity; any
		// other host is left unchanged.
		if(getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).setActionBarTitleNum(11);
			((MainActivity) getActivity()).setNavigationView(7);
		}

		if (bannerAdManager != null) {
			bannerAdManager.resume();
		}
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		Logger.d(LOG_TAG1, LOG_TAG2, "onViewCreated()");

		setupMenu();

		recyclerView = view.findViewById(R.id.recyclerViewAIRecommended);
		etSearch = view.findViewById(R.id.etSearch);
		ivSearch  = view.findViewById(R.id.ivSearch);
		ivReset  = view.findViewById(R.id.ivReset);
		tvEmpty = view.findViewById(R.id.tvEmpty);

		viewModel = new ViewModelProvider(requireActivity()).get(SettingsCommonViewModel.class);

		adapter = new AIRecommendedSettingsAdapter(getContext(), viewModel);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.setAdapter(adapter);

		// Each new group list replaces the adapter data and then refreshes the empty state.
		viewModel.getAIRecommendedSettings().observe(
				getViewLifecycleOwner(), groupList -> {
					adapter.setData(groupList);
					updateEmptyView(adapter.getItemCount());
				});

		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void afterTextChanged(Editable s) {
				String query = s.toString().trim();
				adapter.filter(query);
				updateEmptyView(adapter.getItemCount());
			}
		});

		ivReset.setOnClickListener(v -> {
			// Clearing the text already fires the watcher above, which filters and updates the
			// empty view; the explicit filter call runs the empty query again.
			etSearch.setText("");
			adapter.filter("");
		});

		voiceLauncher = registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				result -> {
					if (result.getResultCode() == Activity.RESULT_OK
							&& result.getData() != null) {
						ArrayList<String> matches =
								result.getData()
										.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

						// Only the first, top-ranked match is used. Setting it as text fires the
						// watcher, so the list filters immediately, and the cursor is moved to the
						// end of the spoken text.
						if (matches != null && !matches.isEmpty()) {
							String spokenText = matches.get(0);
							etSearch.setText(spokenText);
							etSearch.setSelection(spokenText.length());
						}
					}
				}
		);

		permissionLauncher = registerForActivityResult(
				new ActivityResultContracts.RequestPermission(),
				isGranted -> {
					// A refusal only shows a toast, and only while the fragment is still attached.
					if (isGranted) {
						startVoiceRecognition();
					} else {
						if (isAdded() && getContext() != null) {
							Toast.makeText(getContext(), getString(R.string.text_need_voice_perm), Toast.LENGTH_SHORT).show();
						}
					}
				}
		);

		ivSearch.setOnClickListener(v -> {
			// Checks RECORD_AUDIO first. If it is already granted, recognition starts at once;
			// otherwise permissionLauncher asks, and its callback starts recognition.
			if (ContextCompat.checkSelfPermission(
					requireContext(),
					Manifest.permission.RECORD_AUDIO
			) == PackageManager.PERMISSION_GRANTED) {
				startVoiceRecognition();
			} else {
				permissionLauncher.launch(Manifest.permission.RECORD_AUDIO);
			}
		});

		ImageButton buttonSearch = view.findViewById(R.id.buttonSearch);
		buttonSearch.setOnClickListener(v -> applySearchAndHideKeyboard());
		etSearch.setOnEditorActionListener((v, actionId, event) -> {
			// Covers hardware or soft keyboards that send a raw Enter key event instead of an IME
			// action id; the search only runs on the key release.
			boolean sendEnter = event != null
					&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER
					&& event.getAction() == KeyEvent.ACTION_UP;

			if (actionId == EditorInfo.IME_ACTION_SEARCH
					|| actionId == EditorInfo.IME_ACTION_DONE
					|| sendEnter) {
				applySearchAndHideKeyboard();
				return true;
			}
			// Consuming DOWN is what makes the matching UP reach this listener.
			if (event != null
					&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				return true;
			}
			return false;
		});

		adContainerView = requireView().findViewById(R.id.ad_view_container);
		// Posted so it runs after the container is attached; the manager is created once per view
		// and released when that view is destroyed.
		adContainerView.post(() -> {
			if (bannerAdManager == null) {
				bannerAdManager = new AdmobBannerManager(this, adContainerView, "ca-app-pub-0000000000000000/0000000000");
			}
			bannerAdManager.showBannerIfAllowed();
		});

	}

	private void applySearchAndHideKeyboard() {
		String query = etSearch.getText().toString().trim();

		// The filter is posted to the list's message queue, so it runs after the current input
		// event is handled rather than inside it.
		recyclerView.post(() -> {
			adapter.filter(query);
			updateEmptyView(adapter.getItemCount());
		});

		/* hide keyboard, and clear focus */
		try {
			InputMethodManager imm =
					(InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
			}
		} catch (Exception ignored) {}
		etSearch.clearFocus();
	}

	private void refreshAIRecommendations() {
		if (viewModel != null) {
			// Adds an observer tied to the view lifecycle. Each delivery sets the adapter data,
			// updates the empty state and shows a short OK toast if the fragment is still
			// attached.
			viewModel.getAIRecommendedSettings().observe(getViewLifecycleOwner(), groupList -> {
				adapter.setData(groupList);
				updateEmptyView(adapter.getItemCount());
				if (isAdded() && getContext() != null) {
					Toast.makeText(getContext(),getString(android.R.string.ok),Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	private void setupMenu() {
		MenuProvider menuProvider = new MenuProvider() {
			@Override
			public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
				// Clears whatever the menu already holds before this fragment's three items are
				// added.
				menu.clear();
				// All items share order 0, so they appear in the order they are added; only
				// Refresh asks to be shown as an action when there is room.
				int order = 0;
				MenuItem menuItemRefresh = menu.add(Menu.NONE, MENU_REFRESH, order, CommonUtils.stringFirstUpper(getString(R.string.text_refresh)));
				menuItemRefresh.setIcon(R.drawable.ic_refresh_24px).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

				menu.add(Menu.NONE, MENU_VIEW_ALL_ITEMS, order, CommonUtils.stringFirstUpper(getString(R.string.text_view_all)));
				menu.add(Menu.NONE, MENU_RECOMMEND, order, CommonUtils.stringFirstUpper(getString(R.string.text_menu_recomm)));

			}

			@Override
			public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
				int id = menuItem.getItemId();
				if (id == MENU_REFRESH) {
					refreshAIRecommendations();
					return true;
				}

				if (id == MENU_VIEW_ALL_ITEMS) {
					viewModel.unhideAllSettings();
					// Waits 350 ms after un-hiding before reloading. The getView check skips the
					// reload if the view was destroyed meanwhile, because refreshAIRecommendations
					// needs the view lifecycle owner.
					recyclerView.postDelayed(() -> {
						if (getView() != null) AIRecommendedSettingsFragment.this.refreshAIRecommendations();
					}, 350L);
					return true;
				}

				if (id == MENU_RECOMMEND) {
					SmartAppsUtils.linkAppShare(requireActivity());
					return true;
				}

				return false;
			}
		};
		// The provider is tied to the view lifecycle, so the items appear only while the fragment
		// is RESUMED and are removed when the view is destroyed.
		requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
	}

	private void startVoiceRecognition() {
		// Asks for free-form speech; the result returns to voiceLauncher's callback in
		// onViewCreated.
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(
				RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
		);
		try {
			voiceLauncher.launch(intent);
		} catch (Exception e) {
			if (isAdded() && getContext() != null) {
				Toast.makeText(getContext(), getString(R.string.text_need_voice_func), Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void updateEmptyView(int itemCount) {
		// Returns without change if the view is gone or either card is missing from the layout.
		View view = getView();
		if (view == null) return;

		View listCard = view.findViewById(R.id.listCard);
		View emptyCard = view.findViewById(R.id.emptyCard);

		if (listCard == null || emptyCard == null) return;

		// For example, filtering down to 0 items hides the list card and shows the empty card; any
		// count of 1 or more does the reverse.
		if (itemCount == 0) {
			listCard.setVisibility(View.GONE);
			emptyCard.setVisibility(View.VISIBLE);
		} else {
			emptyCard.setVisibility(View.GONE);
			listCard.setVisibility(View.VISIBLE);
		}


	}
}
