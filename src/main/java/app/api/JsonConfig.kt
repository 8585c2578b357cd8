package app.api

/** The episode API client its screens hold; they call nothing on it yet. */
class JsonConfig
