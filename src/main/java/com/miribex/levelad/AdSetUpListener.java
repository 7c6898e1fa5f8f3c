/*
 * Declares a single callback that hands a list of IdsInfo level entries to its implementer.
 */
package com.miribex.levelad;

import java.util.List;

public interface AdSetUpListener {
	void onAdSetUpFinish(List<LevelAdIdsBuild.IdsInfo> idsInfos);
}
