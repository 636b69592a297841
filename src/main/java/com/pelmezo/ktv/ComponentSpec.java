/*
 * An immutable pair of priority and name, which can only be made through builder() because both
 * constructors are private. The type given to setType is logged but not copied into the spec.
 */
package com.pelmezo.ktv;

import com.pelmezo.android.stb.util.log.Logger;

public class ComponentSpec {
    public final int priority;
    public final String name;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public Class type;
        public int priority;
        public String name;

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        /**
         * type must not be null, because type.getName() is called to log it.
         */
        public Builder setType(Class type) {
            this.type = type;
        	Logger.debug("className:" + type.getName());
            return this;
        }


        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public ComponentSpec build() {
            return new ComponentSpec(this);
        }

        private Builder() {
        }
    }

    private ComponentSpec(Builder builder) {
        priority = builder.priority;
        name = builder.name;
    }
}
