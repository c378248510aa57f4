/*
 * Declares the queries that return navigation entries as GenericModel lists, either all entries or
 * one category each.
 */
package app.resource;

import api.model.GenericModel;

import java.util.List;

public interface ApplicationLoaderFeeds {


    List<GenericModel> getListNavigationAll();

    List<GenericModel> getListNavigationPodcast();

    List<GenericModel> getListNavigationRadio();

    List<GenericModel> getListNavigationVideo();

    List<GenericModel> getListNavigationNews();

}
