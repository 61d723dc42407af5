// Stand-in for Cling (org.fourthline.cling), not served here: a UPnP service (only a type bound in the app).
package org.fourthline.cling.model.meta;

public abstract class Service {
}
