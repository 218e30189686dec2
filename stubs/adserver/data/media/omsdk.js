// Stand-in for the open measurement service script that the SDK injects into ad pages.
var omidService = {};
