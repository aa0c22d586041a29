package data.adapter;

import android.app.Activity;
import android.os.Handler;

import data.entity.XmlPinyinList;

import java.util.List;

/**
 * The article study's pinyin grid (StudyArticleActivity): StudyPhraseAdapter's cells, pinyin above
 * each character; the article screen takes no action on a tapped cell.
 */
public class StudyContextAdapter extends StudyPhraseAdapter {

	public StudyContextAdapter(Activity c, List<XmlPinyinList> data) {
		// The no-argument Handler binds to the calling thread's Looper and throws without one, so
		// construct on the UI thread.
		super(c, data, new Handler());
	}
}
