/*
 * Contract for turning a SourceInfo into an RxJava Observable that emits Source values.
 */
package com.pelmezo.ktv;

import com.pelmezo.ktv.thunderextension.tvlayer.entity.draw.Source;
import com.pelmezo.ktv.thunderextension.tvlayer.entity.draw.SourceInfo;

import io.reactivex.Observable;

public interface SourceProvider {
  Observable<Source> getSource(SourceInfo sourceInfo);
}
