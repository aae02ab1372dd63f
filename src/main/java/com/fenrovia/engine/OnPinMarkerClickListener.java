package com.fenrovia.engine;

import com.fenrovia.engine.label.MarkerFactory;

public interface OnPinMarkerClickListener {
    void onClick(MarkerFactory pin);
}
