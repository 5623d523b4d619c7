package com.daldelio.egovmagazine.models;

/**
 * One top story as parsed by TopStoriesParser; a top story has the same fields as a post.
 */
public class TopStoriesParserModel extends PostParserModel {
}
