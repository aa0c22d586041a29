package com.zaldevel.baseclass;

import java.util.List;

/**
 * Callbacks that report picked, taken or cropped photo file names, or a failed photo, with a type
 * code.
 */
public interface DispImageInterface {
	void onPickPhotoSuccess(List<String> fileName, int mPositon, int type);

	void onTackPhotoSuccess(String fileName, int mPositon, int type);

	void onCropPhotoSuccess(String fileName, int mPositon, int type);

	void onPhotoFair(String fileName, int type);
}
