// Stand-in for comScore's Configuration (see Analytics): the clients added and the app name.
package com.comscore;

import java.util.ArrayList;
import java.util.List;

public class Configuration {
    private final List<PublisherConfiguration> clients = new ArrayList<>();
    private String applicationName;

    public void addClient(PublisherConfiguration client) {
        clients.add(client);
    }

    public PublisherConfiguration getPublisherConfiguration(String publisherId) {
        for (PublisherConfiguration client : clients) {
            if (client.getPublisherId().equals(publisherId)) {
                return client;
            }
        }
        return null;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }
}
