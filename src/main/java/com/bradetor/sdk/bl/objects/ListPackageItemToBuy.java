/*
 * Reply whose r is the list of PackageItem entries for sale.
 */
package com.bradetor.sdk.bl.objects;

import java.util.List;

public class ListPackageItemToBuy extends BaseDataResponse {
    public List<PackageItem> r;
}
