package com.pelmezo.ktv;

public interface SourceProvider {
  Sources.Source getSource();
}
