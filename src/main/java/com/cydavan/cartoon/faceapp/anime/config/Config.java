package com.cydavan.cartoon.faceapp.anime.config;

/**
 * AI_URL is public and not final, so it can be replaced at run time.
 */
public class Config {

    /**
     * Base URLs of the AI image server; one is picked at random for each request.
     */
    public static String[] AI_URL = {"http://ai.example/"};
}
