// Stand-in for the Facebook SDK's GameRequestContent: the title and message a GameRequestDialog sends.
package com.facebook.share.model;

/**
 * This stub holds only a title and a message, without getters; the SDK class also has recipients
 * and data.
 */
public final class GameRequestContent {
    private final String title;
    private final String message;

    private GameRequestContent(Builder builder) {
        title = builder.title;
        message = builder.message;
    }

    @Override
    public String toString() {
        return "game request \"" + title + "\": " + message;
    }

    public static class Builder {
        private String title;
        private String message;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
