// Stand-in for the maker's entity service bindings (not available): the context the entity
// service hands to its connection with each request. The SDK only passes it along.
package com.fenvovel.entity.bindings.android;

public class EntityServiceContext {
}
