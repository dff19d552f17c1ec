package phone.com.belvilio.MyUtil;

import java.util.Comparator;

/**
 * Orders SortModel rows by their sort letters, A to Z, with '#' (names not starting with a
 * letter) last. Rows with the same letter keep their order, as Collections.sort is stable.
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		boolean o1Other = "#".equals(o1.getSortLetters());
		boolean o2Other = "#".equals(o2.getSortLetters());
		if (o1Other && o2Other) {
			return 0;
		} else if (o1Other) {
			return 1;
		} else if (o2Other) {
			return -1;
		}
		return o1.getSortLetters().compareTo(o2.getSortLetters());
	}
}
