// Stand-in for Firebase's app options (com.google.firebase.FirebaseOptions): Firebase's servers are
// not rebuilt. It only carries the values an app reads from its google-services configuration.
package com.google.firebase;

public final class FirebaseOptions
{
    private final String apiKey;
    private final String applicationId;
    private final String projectId;
    private final String storageBucket;

    private FirebaseOptions(Builder builder)
    {
        apiKey = builder.apiKey;
        applicationId = builder.applicationId;
        projectId = builder.projectId;
        storageBucket = builder.storageBucket;
    }

    public static final class Builder
    {
        private String apiKey;
        private String applicationId;
        private String projectId;
        private String storageBucket;

        public Builder setApiKey(String apiKey) { this.apiKey = apiKey; return this; }

        public Builder setApplicationId(String applicationId) { this.applicationId = applicationId; return this; }

        public Builder setProjectId(String projectId) { this.projectId = projectId; return this; }

        public Builder setStorageBucket(String storageBucket) { this.storageBucket = storageBucket; return this; }

        /** An app cannot be identified without its application id and API key. */
        public FirebaseOptions build()
        {
            if (applicationId == null || applicationId.isEmpty()) throw new IllegalStateException("ApplicationId must be set.");
            if (apiKey == null || apiKey.isEmpty()) throw new IllegalStateException("ApiKey must be set.");
            return new FirebaseOptions(this);
        }
    }
}
