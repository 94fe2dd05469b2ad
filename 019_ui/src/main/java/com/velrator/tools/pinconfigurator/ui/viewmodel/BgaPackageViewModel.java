/*
 * Builds the package-view model for a BGA grid: one BgaPinModel per pin, plus the letter and
 * number labels drawn along the grid edges. The constructor runs the PackageViewModel setup first,
 * then createViewModel, then updatePackage to set the default colours. createViewModel returns
 * early when there is no device info. Otherwise it takes the grid size from the device info, fills
 * the inherited pin-model map, and splits each trimmed pin id into a letter part and a digit part.
 * These parts form duplicate-free label lists, sorted as described below.
 */
package com.velrator.tools.pinconfigurator.ui.viewmodel;

import com.velrator.tools.pinconfigurator.model.info.AbstractDeviceInfo;
import com.velrator.tools.pinconfigurator.model.info.PinInfo;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;
import com.velrator.tools.pinconfigurator.ui.pinmodel.AbstractPackagePinModel;
import com.velrator.tools.pinconfigurator.ui.pinmodel.BgaPinModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * BGA形状のパッケージ表示用ViewModel
 */
public class BgaPackageViewModel extends PackageViewModel {
	public static final int COLUMN_WIDTH = 63;
	public static final int ROW_HEIGHT = 63;
	private int pinColumnCount;
	private int pinRowCount;
	private List<String> dispLetters;
	private List<String> dispNumbers;
	private List<String> displayPinNumber = new ArrayList<>();

	public BgaPackageViewModel(ModelWrapper modelWrapper) {
		super(modelWrapper);
		createViewModel();
		updatePackage();
	}

	private void createViewModel() {
		AbstractDeviceInfo dvcInfo = getDeviceInfo();
		if (dvcInfo == null) {
			return;
		}
		// Column count comes from the pin count along the top edge, and row count from the count
		// along the left edge.
		pinColumnCount = dvcInfo.getPinCntTop();
		pinRowCount = dvcInfo.getPinCntLeft();

		for (PinInfo pinInfo : allocator.getModelInfo().getPinInfoMap().values()) {
			if (pinInfo == null) {
				continue;
			}
			String pinNum = pinInfo.getId();
			// The display number is the pin id itself; only non-empty ids, trimmed, feed the edge
			// label lists.
			String disPinNumber = pinInfo.getId();
			if (disPinNumber != null && !disPinNumber.isEmpty()) {
				displayPinNumber.add(disPinNumber.trim());
			}
			AbstractPackagePinModel pinModel = new BgaPinModel(allocator, pinNum, disPinNumber,
					categoryViews.getDefaultView());
			pkgPinModels.put(pinNum, pinModel);
		}

		dispLetters = new ArrayList<>();
		dispNumbers = new ArrayList<>();

		for (int i = 0; i < displayPinNumber.size(); i++) {
			String disPinNum = displayPinNumber.get(i).trim();
			// Letters and digits are pulled out separately, so "AB12" gives "AB" and "12", and
			// "A1B" gives "AB" and "1". An id with no letters or no digits adds nothing to that
			// list.
			String letter = disPinNum.replaceAll("[^a-zA-Z]", "");
			String number = disPinNum.replaceAll("[^0-9]", "");
			if (!letter.equals("") && !dispLetters.contains(letter)) {
				dispLetters.add(letter);
			}
			if (!number.equals("") && !dispNumbers.contains(number)) {
				dispNumbers.add(number);
			}
		}
		// アルファベットソート
		Collections.sort(dispLetters, (first, second) -> {
			// Shorter strings sort first and equal lengths sort lexically, so "Y", "Z", "AA" keeps
			// BGA row order instead of putting "AA" first.
			if (first.length() == second.length()) {
				return first.compareTo(second);
			} else if (first.length() > second.length()) {
				return 1;
			}
			return -1;
		});
		// 数字ソート
		Collections.sort(dispNumbers, (first, second) -> {
			// Compared as integers, so "2" sorts before "10".
			return Integer.valueOf(first).compareTo(Integer.valueOf(second));
		});
	}

	public int getPinColumnCount() {
		return pinColumnCount;
	}

	public int getPinRowCount() {
		return pinRowCount;
	}

	public List<String> getDispLetters() {
		return Collections.unmodifiableList(dispLetters);
	}

	public List<String> getDispNumbers() {
		return Collections.unmodifiableList(dispNumbers);
	}

	public List<String> getDisplayPinNumbers() {
		return Collections.unmodifiableList(displayPinNumber);
	}
}
