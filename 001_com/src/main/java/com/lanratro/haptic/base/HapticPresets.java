/*
 * Holds a fixed table of eighteen named haptic presets, each stored as a JSON document that
 * describes a timed sequence of vibration events. Two parallel static arrays carry the data: one
 * holds the effect names in alphabetical order and the other holds the matching JSON text, and the
 * two line up by position alone. A caller looks up a pattern by integer index through the single
 * accessor, which bounds-checks the index and returns null when it is out of range. No parsing
 * happens here: the strings are handed back verbatim, so whatever consumes them must understand
 * the event format they use.
 */
package com.lanratro.haptic.base;

/**
 * Only static members are declared, so the class holds no per-instance state and is used purely
 * through its static array fields and the static accessor; creating an instance gives access to
 * nothing extra. Both arrays are built once during class initialisation and then read by position.
 * Any change to the set of presets must edit both arrays together, keeping them the same length
 * and in the same order, because the only link between a name and its pattern is a shared index.
 */
public class HapticPresets {

    /**
     * Display or lookup names for the presets, in alphabetical order from BOMB at index 0 to
     * TOGGLE_SWITCH at index 17, eighteen entries in all. Nothing in this class reads this array;
     * it sits beside the pattern array so that a name at index i can be shown for the pattern at
     * the same index i. Inserting a new name in alphabetical position shifts every later index by
     * one, so the matching JSON string must be inserted at the same index in the pattern array, or
     * every later name would be paired with the wrong pattern.
     */
    public static final String[] effectNames = {
            "BOMB",
            "CAMERA_SHUTTER",
            "CLICK",
            "CYMBAL",
            "DOUBLE_CLICK",
            "DRUM",
            "FAILURE",
            "FIREWORKS",
            "GUNSHOT",
            "PLUCKING",
            "RAMP_UP",
            "SOFT_CLICK",
            "SUCCESS",
            "SWORD",
            "TAMBOURINE",
            "THUD",
            "TICK",
            "TOGGLE_SWITCH"
    };
    /**
     * Eighteen JSON documents, one per entry of the name array and in the same order. Each has a
     * Metadata object holding Created, Description and a Version of 1, plus a Pattern array of
     * Event objects listed in ascending RelativeTime order. Every event has a Type, a RelativeTime
     * and Parameters holding Frequency and Intensity. A transient event carries nothing more. Each
     * continuous event also has a Duration and a four-point Curve of Time, Frequency and
     * Intensity, where the first point is at Time 0 and the last point's Time equals the Duration.
     * For the first entry that is 0, 3, 74 and 97 for a Duration of 97.
     */
    public static final String[] patternJson = {
            "{\n" +
                    "  \"Metadata\": {\n" +
                    "    \"Created\": \"2021-05-26\",\n" +
                    "    \"Description\": \"Haptic editor design\",\n" +
                    "    \"Version\": 1\n" +
                    "  },\n" +
                    "  \"Pattern\": [\n" +
                    "    {\n" +
                    "      \"Event\": {\n" +
                    "        \"Duration\": 97,\n" +
                    "        \"Parameters\": {\n" +
                    "          \"Curve\": [\n" +
                    "            {\n" +
                    "              \"Frequency\": 82,\n" +
                    "              \"Intensity\": 0.0,\n" +
                    "              \"Time\": 0\n" +
                    "            },\n" +
                    "            {\n" +
                    "              \"Frequency\": 25,\n" +
                    "              \"Intensity\": 1.0,\n" +
                    "              \"Time\": 3\n" +
                    "            },\n" +
                    "            {\n" +
                    "              \"Frequency\": -100,\n" +
                    "              \"Intensity\": 0.55,\n" +
                    "              \"Time\": 74\n" +
                    "            },\n" +
                    "            {\n" +
                    "              \"Frequency\": -100,\n" +
                    "              \"Intensity\": 0.0,\n" +
                    "              \"Time\": 97\n" +
                    "            }\n" +
                    "          ],\n" +
                    "          \"Frequency\": 54,\n" +
                    "          \"Intensity\": 100\n" +
                    "        },\n" +
                    "        \"Type\": \"continuous\",\n" +
                    "        \"RelativeTime\": 0\n" +
                    "      }\n" +
                    "    },\n" +
                    "    {\n" +
                    "      \"Event\": {\n" +
                    "        \"Parameters\": {\n" +
                    "          \"Frequency\": 63,\n" +
                    "          \"Intensity\": 79\n" +
                    "        },\n" +
                    "        \"Type\": \"transient\",\n" +
                    "        \"RelativeTime\": 105\n" +
                    "      }\n" +
                    "    },\n" +
                    "    {\n" +
                    "      \"Event\": {\n" +
                    "        \"Parameters\": {\n" +
                    "          \"Frequency\": 62,\n" +
                    "          \"Intensity\": 45\n" +
                    "        },\n" +
                    "        \"Type\": \"transient\",\n" +
                    "        \"RelativeTime\": 131\n" +
                    "      }\n" +
                    "    },\n" +
                    "    {\n" +
                    "      \"Event\": {\n" +
                    "        \"Parameters\": {\n" +
                    "          \"Frequency\": 27,\n" +
                    "          \"Intensity\": 18\n" +
                    "        },\n" +
                    "        \"Type\": \"transient\",\n" +
                    "        \"RelativeTime\": 176\n" +
                    "      }\n" +
                    "    }\n" +
                    "  ]\n" +
                    "}",
            "{\n" +
                    "  \"Metadata\": {\n" +
                    "    \"Created\": \"2021-04-05\",\n" +
                    "    \"Description\": \"Haptic editor design\",\n" +
                    "    \"Version\": 1\n" +
                    "  },\n" +
                    "  \"Pattern\": [\n" +
                    "    {\n" +
                    "      \"Event\": {\n" +
                    "        \"Parameters\": {\n" +
                    "          \"Frequency\": 92,\n" +
                    "          \"Intensity\": 71\n" +
                    "        },\n" +
                    "        \"Type\": \"transient\",\n" +
                    "        \"RelativeTime\": 0\n" +
                    "      }\n" +
                    "    },\n" +
                    "    {\n" +
                    "      \"Event\": {\n" +
                    "        \"Parameters\": {\n" +
                    "          \"Frequency\": 92,\n" +
                    "          \"Intensity\": 60\n" +
                    "        },\n" +
                    "        \"Type\": \"transient\",\n" +
                    "        \"RelativeTime\": 45\n" +
                    "      }\n" +
                    "    },\n" +
                    "    {\n" +
                    "      \"Event\": {\n" +
                    "        \"Duration\": 117,\n" +
                    "        \"Parameters\": {\n" +
                    "          \"Curve\": [\n" +
                    "            {\n" +
                    "              \"Frequency\": 0,\n" +
                    "              \"Intensity\": 0.0,\n" +
                    "              \"Time\": 0\n" +
                    "            },\n" +
                    "            {\n" +
                    "              \"Frequency\": 0,\n" +
                    "              \"Intensity\": 0.45,\n" +
                    "              \"Time\": 29\n" +
                    "            },\n" +
                    "            {\n" +
                    "              \"Frequency\": 0,\n" +
                    "              \"Intensity\": 1.0,\n" +
                    "              \"Time\": 115\n" +
                    "            },\n" +
                    "            {\n" +
                    "              \"Frequency\": 0,\n" +
                    "              \"Intensity\": 0.0,\n" +
                    "              \"Time\": 117\n" +
                    "            }\n" +
                    "          ],\n" +
                    "          \"Frequency\": 25,\n" +
                    "          \"Intensity\": 21\n" +
                    "        },\n" +
                    "        \"Type\": \"continuous\",\n" +
                    "        \"RelativeTime\": 80\n" +
                    "      }\n" +
                    "    },\n" +
                    "    {\n" +
                    "      \"Event\": {\n" +
                    "        \"Parameters\": {\n" +
                    "          \"Frequency\": 70,\n" +
                    "          \"Intensity\": 100\n" +
                    "        },\n" +
                    "        \"Type\": \"transient\",\n" +
                    "        \"RelativeTime\": 212\n" +
                    "      }\n" +
                    "    },\n" +
                    "    {\n" +
                    "      \"Event\": {\n" +
                    "        \"Parameters\": {\n" +
                    "          \"Frequency\": 58,\n" +
                    "          \"Intensity\": 31\n" +
                    "        },\n" +
                    "        \"Type\": \"transient\",\n" +
                    "        \"RelativeTime\": 257\n" +
                    "      }\n" +
                    "    }\n" +
                    "  ]\n" +
                    "}",
            "{\n" +
                    "    \"Metadata\":{\n" +
                    "        \"Created\":\"2021-02-22\",\n" +
                    "        \"Description\":\"Haptic editor design\",\n" +
                    "        \"Version\":1\n" +
                    "    },\n" +
                    "    \"Pattern\":[\n" +
                    "        {\n" +
                    "            \"Event\":{\n" +
                    "                \"Parameters\":{\n" +
                    "                    \"Frequency\":85,\n" +
                    "                    \"Intensity\":100\n" +
                    "                },\n" +
                    "                \"Type\":\"transient\",\n" +
                    "                \"RelativeTime\":0\n" +
                    "            }\n" +
                    "        }\n" +
                    "    ]\n" +
                    "}",
            "{\n" +
                    "\t\"Metadata\": {\n" +
                    "\t\t\"Created\": \"2021-02-23\",\n" +
                    "\t\t\"Description\": \"Copy from my project_6\",\n" +
                    "\t\t\"Version\": 1\n" +
                    "\t},\n" +
                    "\t\"Pattern\": [{\n" +
                    "\t\t\"Event\": {\n" +
                    "\t\t\t\"Duration\": 158,\n" +
                    "\t\t\t\"Parameters\": {\n" +
                    "\t\t\t\t\"Curve\": [{\n" +
                    "\t\t\t\t\t\"Frequency\": 0,\n" +
                    "\t\t\t\t\t\"Intensity\": 0.0,\n" +
                    "\t\t\t\t\t\"Time\": 0\n" +
                    "\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\"Frequency\": 40,\n" +
                    "\t\t\t\t\t\"Intensity\": 1.0,\n" +
                    "\t\t\t\t\t\"Time\": 5\n" +
                    "\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\"Frequency\": -19,\n" +
                    "\t\t\t\t\t\"Intensity\": 0.51,\n" +
                    "\t\t\t\t\t\"Time\": 36\n" +
                    "\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\"Frequency\": 100,\n" +
                    "\t\t\t\t\t\"Intensity\": 0.0,\n" +
                    "\t\t\t\t\t\"Time\": 158\n" +
                    "\t\t\t\t}],\n" +
                    "\t\t\t\t\"Frequency\": 50,\n" +
                    "\t\t\t\t\"Intensity\": 100\n" +
                    "\t\t\t},\n" +
                    "\t\t\t\"Type\": \"continuous\",\n" +
                    "\t\t\t\"RelativeTime\": 0\n" +
                    "\t\t}\n" +
                    "\t}]\n" +
                    "}",
            "{\n" +
                    "  \"Metadata\": {\n" +
                    "    \"Created\": \"2021-02-22\",\n" +
                    "    \"Description\": \"Haptic editor design\",\n" +
                    "    \"Version\": 1\n" +
                    "  },\n" +
                    "  \"Pattern\": [\n" +
                    "    {\n" +
                    "      \"Event\": {\n" +
                    "        \"Parameters\": {\n" +
                    "          \"Frequency\": 70,\n" +
                    "          \"Intensity\": 94\n" +
                    "        },\n" +
                    "        \"Type\": \"transient\",\n" +
                    "        \"RelativeTime\": 0\n" +
                    "      }\n" +
                    "    },\n" +
                    "    {\n" +
                    "      \"Event\": {\n" +
                    "        \"Parameters\": {\n" +
                    "          \"Frequency\": 70,\n" +
                    "          \"Intensity\": 74\n" +
                    "        },\n" +
                    "        \"Type\": \"transient\",\n" +
                    "        \"RelativeTime\": 101\n" +
                    "      }\n" +
                    "    }\n" +
                    "  ]\n" +
                    "}",
            "{\n" +
                    "  \"Metadata\": {\n" +
                    "    \"Created\": \"2021-02-23\",\n" +
                    "    \"Description\": \"Haptic editor design\",\n" +
                    "    \"Version\": 1\n" +
                    "  },\n" +
                    "  \"Pattern\": [\n" +
                    "    {\n" +
                    "      \"Event\": {\n" +
                    "        \"Duration\": 188,\n" +
                    "        \"Parameters\": {\n" +
                    "          \"Curve\": [\n" +
                    "            {\n" +
                    "              \"Frequency\": -100,\n" +
                    "              \"Intensity\": 0.0,\n" +
                    "              \"Time\": 0\n" +
                    "            },\n" +
                    "            {\n" +
                    "              \"Frequency\": -35,\n" +
                    "              \"Intensity\": 1.0,\n" +
                    "              \"Time\": 1\n" +
                    "            },\n" +
                    "            {\n" +
                    "              \"Frequency\": -100,\n" +
                    "              \"Intensity\": 1.0,\n" +
                    "              \"Time\": 88\n" +
                    "            },\n" +
                    "            {\n" +
                    "              \"Frequency\": -100,\n" +
                    "              \"Intensity\": 0.0,\n" +
                    "              \"Time\": 188\n" +
                    "            }\n" +
                    "          ],\n" +
                    "          \"Frequency\": 31,\n" +
                    "          \"Intensity\": 100\n" +
                    "        },\n" +
                    "        \"Type\": \"continuous\",\n" +
                    "        \"RelativeTime\": 0\n" +
                    "      }\n" +
                    "    }\n" +
                    "  ]\n" +
                    "}",
            "{\n" +
                    "  \"Metadata\": {\n" +
                    "    \"Created\": \"2021-05-25\",\n" +
                    "    \"Description\": \"Haptic editor design\",\n" +
                    "    \"Version\": 1\n" +
                    "  },\n" +
                    "  \"Pattern\": [\n" +
                    "    {\n" +
                    "      \"Event\": {\n" +
                    "        \"Parameters\": {\n" +
                    "          \"Frequency\": 41,\n" +
                    "          \"Intensity\": 73\n" +
                    "        },\n" +
                    "        \"Type\": \"transient\",\n" +
                    "        \"RelativeTime\": 0\n" +
                    "      }\n" +
                    "    },\n" +
                    "    {\n" +
                    "      \"Event\": {\n" +
                    "        \"Parameters\": {\n" +
                    "          \"Frequency\": 70,\n" +
                    "          \"Intensity\": 83\n" +
                    "        },\n" +
                    "        \"Type\": \"transient\",\n" +
                    "        \"RelativeTime\": 57\n" +
                    "      }\n" +
                    "    },\n" +
                    "    {\n" +
                    "      \"Event\": {\n" +
                    "        \"Parameters\": {\n" +
                    "          \"Frequency\": 53,\n" +
                    "          \"Intensity\": 57\n" +
                    "        },\n" +
                    "        \"Type\": \"transient\",\n" +
                    "        \"RelativeTime\": 115\n" +
                    "      }\n" +
                    "    },\n" +
                    "    {\n" +
                    "      \"Event\": {\n" +
                    "        \"Parameters\": {\n" +
                    "          \"Frequency\": 68,\n" +
                    "          \"Intensity\": 44\n" +
                    "        },\n" +
                    "        \"Type\": \"transient\",\n" +
                    "        \"RelativeTime\": 182\n" +
                    "      }\n" +
                    "    }\n" +
                    "  ]\n" +
                    "}",
            "{\n" +
                    "  \"Metadata\": {\n" +
                    "    \"Created\": \"2021-05-26\",\n" +
                    "    \"Description\": \"Haptic editor design\",\n" +
                    "    \"Version\": 1\n" +
                    "  },\n" +
                    "  \"Pattern\": [\n" +
                    "    {\n" +
                    "      \"Event\": {\n" +
                    "        \"Parameters\": {\n" +
                    "          \"Frequency\": 62,\n" +
                    "          \"Intensity\": 100\n" +
                    "        },\n" +
                    "        \"Type\": \"transient\",\n" +
                    "        \"RelativeTime\": 0\n" +
                    "      }\n" +
                    "    },\n" +
                    "    {\n" +
                    "      \"Event\": {\n" +
                    "        \"Parameters\": {\n" +
                    "          \"Frequency\": 78,\n" +
                    "          \"Intensity\": 97\n" +
                    "        },\n" +
                    "        \"Type\": \"transient\",\n" +
                    "        \"RelativeTime\": 169\n" +
                    "      }\n" +
                    "    },\n" +
                    "    {\n" +
                    "      \"Event\": {\n" +
                    "        \"Parameters\": {\n" +
                    "          \"Frequency\": 78,\n" +
                    "          \"Intensity\": 88\n" +
                    "        },\n" +
                    "        \"Type\": \"transient\",\n" +
                    "        \"RelativeTime\": 206\n" +
                    "      }\n" +
                    "    },\n" +
                    "    {\n" +
                    "      \"Event\": {\n" +
                    "        \"Parameters\": {\n" +
                    "          \"Frequency\": 95,\n" +
                    "          \"Intensity\": 62\n" +
                    "        },\n" +
                    "        \"Type\": \"transient\",\n" +
                    "        \"RelativeTime\": 231\n" +
                    "      }\n" +
                    "    },\n" +
                    "    {\n" +
                    "      \"Event\": {\n" +
                    "        \"Parameters\": {\n" +
                    "          \"Frequency\": 95,\n" +
                    "          \"Intensity\": 81\n" +
                    "        },\n" +
                    "        \"Type\": \"transient\",\n" +
                    "        \"RelativeTime\": 267\n" +
                    "      }\n" +
                    "    },\n" +
                    "    {\n" +
                    "      \"Event\": {\n" +
                    "        \"Parameters\": {\n" +
                    "          \"Frequency\": 95,\n" +
                    "          \"Intensity\": 55\n" +
                    "        },\n" +
                    "        \"Type\": \"transient\",\n" +
                    "        \"RelativeTime\": 302\n" +
                    "      }\n" +
                    "    },\n" +
                    "    {\n" +
                    "      \"Event\": {\n" +
                    "        \"Parameters\": {\n" +
                    "          \"Frequency\": 95,\n" +
                    "          \"Intensity\": 82\n" +
                    "        },\n" +
                    "        \"Type\": \"transient\",\n" +
                    "        \"RelativeTime\": 371\n" +
                    "      }\n" +
                    "    },\n" +
                    "    {\n" +
                    "      \"Event\": {\n" +
                    "        \"Parameters\": {\n" +
                    "          \"Frequency\": 95,\n" +
                    "          \"Intensity\": 66\n" +
                    "        },\n" +
                    "        \"Type\": \"transient\",\n" +
                    "        \"RelativeTime\": 411\n" +
                    "      }\n" +
                    "    },\n" +
                    "    {\n" +
                    "      \"Event\": {\n" +
                    "        \"Parameters\": {\n" +
                    "          \"Frequency\": 95,\n" +
                    "          \"Intensity\": 47\n" +
                    "        },\n" +
                    "        \"Type\": \"transient\",\n" +
                    "        \"RelativeTime\": 500\n" +
                    "      }\n" +
                    "    },\n" +
                    "    {\n" +
                    "      \"Event\": {\n" +
                    "        \"Parameters\": {\n" +
                    "          \"Frequency\": 95,\n" +
                    "          \"Intensity\": 46\n" +
                    "        },\n" +
                    "        \"Type\": \"transient\",\n" +
                    "        \"RelativeTime\": 585\n" +
                    "      }\n" +
                    "    },\n" +
                    "    {\n" +
                    "      \"Event\": {\n" +
                    "        \"Parameters\": {\n" +
                    "          \"Frequency\": 95,\n" +
                    "          \"Intensity\": 34\n" +
                    "        },\n" +
                    "        \"Type\": \"transient\",\n" +
                    "        \"RelativeTime\": 649\n" +
                    "      }\n" +
                    "    },\n" +
                    "    {\n" +
                    "      \"Event\": {\n" +
                    "        \"Parameters\": {\n" +
                    "          \"Frequency\": 95,\n" +
                    "          \"Intensity\": 8\n" +
                    "        },\n" +
                    "        \"Type\": \"transient\",\n" +
                    "        \"RelativeTime\": 787\n" +
                    "      }\n" +
                    "    }\n" +
                    "  ]\n" +
                    "}",
            "{\n" +
                    "  \"Metadata\": {\n" +
                    "    \"Created\": \"2021-05-26\",\n" +
                    "    \"Description\": \"Haptic editor design\",\n" +
                    "    \"Version\": 1\n" +
                    "  },\n" +
                    "  \"Pattern\": [\n" +
                    "    {\n" +
                    "      \"Event\": {\n" +
                    "        \"Duration\": 27,\n" +
                    "        \"Parameters\": {\n" +
                    "          \"Curve\": [\n" +
                    "            {\n" +
                    "              \"Frequency\": 0,\n" +
                    "              \"Intensity\": 0.0,\n" +
                    "              \"Time\": 0\n" +
                    "            },\n" +
                    "            {\n" +
                    "              \"Frequency\": 0,\n" +
                    "              \"Intensity\": 1.0,\n" +
                    "              \"Time\": 1\n" +
                    "            },\n" +
                    "            {\n" +
                    "              \"Frequency\": 0,\n" +
                    "              \"Intensity\": 1.0,\n" +
                    "              \"Time\": 26\n" +
                    "            },\n" +
                    "            {\n" +
                    "              \"Frequency\": 0,\n" +
                    "              \"Intensity\": 0.0,\n" +
                    "              \"Time\": 27\n" +
                    "            }\n" +
                    "          ],\n" +
                    "          \"Frequency\": 56,\n" +
                    "          \"Intensity\": 100\n" +
                    "        },\n" +
                    "        \"Type\": \"continuous\",\n" +
                    "        \"RelativeTime\": 0\n" +
                    "      }\n" +
                    "    }\n" +
                    "  ]\n" +
                    "}",
            "{\n" +
                    "    \"Metadata\": {\n" +
                    "        \"Created\": \"2020-08-10\",\n" +
                    "        \"Description\": \"Haptic editor design\",\n" +
                    "        \"Version\": 1\n" +
                    "    },\n" +
                    "    \"Pattern\": [\n" +
                    "\t\t{\n" +
                    "            \"Event\": {\n" +
                    "                \"Parameters\": {\n" +
                    "                    \"Frequency\": 35,\n" +
                    "                    \"Intensity\": 100\n" +
                    "                },\n" +
                    "                \"Type\": \"transient\",\n" +
                    "                \"RelativeTime\": 0\n" +
                    "            }\n" +
                    "        },\n" +
                    "\t   {\n" +
                    "            \"Event\": {\n" +
                    "                \"Duration\":285,\n" +
                    "                \"Parameters\": {\n" +
                    "                    \"Curve\": [\n" +
                    "                        {\n" +
                    "                            \"Frequency\": 0,\n" +
                    "                            \"Intensity\": 0,\n" +
                    "                            \"Time\": 0\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"Frequency\": 0,\n" +
                    "                            \"Intensity\": 0.6,\n" +
                    "                            \"Time\": 12\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"Frequency\": 0,\n" +
                    "                            \"Intensity\": 0.1,\n" +
                    "                            \"Time\": 267\n" +
                    "                        },\n" +
                    "                        {\n" +
                    "                            \"Frequency\": 0,\n" +
                    "                            \"Intensity\": 0,\n" +
                    "                            \"Time\": 285\n" +
                    "                        }\n" +
                    "                    ],\n" +
                    "                    \"Frequency\": 38,\n" +
                    "                    \"Intensity\": 66\n" +
                    "                },\n" +
                    "                \"Type\": \"continuous\",\n" +
                    "                \"RelativeTime\": 25\n" +
                    "            }\n" +
                    "        }\n" +
                    "    ]\n" +
                    "}",
            "{\n" +
                    "  \"Metadata\": {\n" +
                    "    \"Created\": \"2021-05-26\",\n" +
                    "    \"Description\": \"Haptic editor design\",\n" +
                    "    \"Version\": 1\n" +
                    "  },\n" +
                    "  \"Pattern\": [\n" +
                    "    {\n" +
                    "      \"Event\": {\n" +
                    "        \"Duration\": 233,\n" +
                    "        \"Parameters\": {\n" +
                    "          \"Curve\": [\n" +
                    "            {\n" +
                    "              \"Frequency\": -72,\n" +
                    "              \"Intensity\": 0.0,\n" +
                    "              \"Time\": 0\n" +
                    "            },\n" +
                    "            {\n" +
                    "              \"Frequency\": -28,\n" +
                    "              \"Intensity\": 0.26,\n" +
                    "              \"Time\": 101\n" +
                    "            },\n" +
                    "            {\n" +
                    "              \"Frequency\": 0,\n" +
                    "              \"Intensity\": 1.0,\n" +
                    "              \"Time\": 232\n" +
                    "            },\n" +
                    "            {\n" +
                    "              \"Frequency\": 48,\n" +
                    "              \"Intensity\": 0.0,\n" +
                    "              \"Time\": 233\n" +
                    "            }\n" +
                    "          ],\n" +
                    "          \"Frequency\": 68,\n" +
                    "          \"Intensity\": 38\n" +
                    "        },\n" +
                    "        \"Type\": \"continuous\",\n" +
                    "        \"RelativeTime\": 0\n" +
                    "      }\n" +
                    "    }\n" +
                    "  ]\n" +
                    "}",
            "{\n" +
                    "    \"Metadata\":{\n" +
                    "        \"Created\":\"2021-02-22\",\n" +
                    "        \"Description\":\"Haptic editor design\",\n" +
                    "        \"Version\":1\n" +
                    "    },\n" +
                    "    \"Pattern\":[\n" +
                    "        {\n" +
                    "            \"Event\":{\n" +
                    "                \"Parameters\":{\n" +
                    "                    \"Frequency\":10,\n" +
                    "                    \"Intensity\":100\n" +
                    "                },\n" +
                    "                \"Type\":\"transient\",\n" +
                    "                \"RelativeTime\":0\n" +
                    "            }\n" +
                    "        }\n" +
                    "    ]\n" +
                    "}",
            "{\n" +
                    "  \"Metadata\": {\n" +
                    "    \"Created\": \"2021-02-22\",\n" +
                    "    \"Description\": \"Haptic editor design\",\n" +
                    "    \"Version\": 1\n" +
                    "  },\n" +
                    "  \"Pattern\": [\n" +
                    "    {\n" +
                    "      \"Event\": {\n" +
                    "        \"Parameters\": {\n" +
                    "          \"Frequency\": 81,\n" +
                    "          \"Intensity\": 58\n" +
                    "        },\n" +
                    "        \"Type\": \"transient\",\n" +
                    "        \"RelativeTime\": 0\n" +
                    "      }\n" +
                    "    },\n" +
                    "    {\n" +
                    "      \"Event\": {\n" +
                    "        \"Parameters\": {\n" +
                    "          \"Frequency\": 81,\n" +
                    "          \"Intensity\": 100\n" +
                    "        },\n" +
                    "        \"Type\": \"transient\",\n" +
                    "        \"RelativeTime\": 106\n" +
                    "      }\n" +
                    "    }\n" +
                    "  ]\n" +
                    "}",
            "{\n" +
                    "    \"Metadata\":{\n" +
                    "        \"Created\":\"2021-02-22\",\n" +
                    "        \"Description\":\"Haptic editor design\",\n" +
                    "        \"Version\":1\n" +
                    "    },\n" +
                    "    \"Pattern\":[\n" +
                    "       {\n" +
                    "      \"Event\" : {\n" +
                    "        \"Duration\" : 532,\n" +
                    "        \"Parameters\" : {\n" +
                    "          \"Curve\" : [\n" +
                    "            {\n" +
                    "              \"Time\" : 0,\n" +
                    "              \"Frequency\" : -100,\n" +
                    "              \"Intensity\" : 0\n" +
                    "            },\n" +
                    "            {\n" +
                    "              \"Time\" : 52,\n" +
                    "              \"Frequency\" : 18,\n" +
                    "              \"Intensity\" : 1\n" +
                    "            },\n" +
                    "            {\n" +
                    "              \"Time\" : 104,\n" +
                    "              \"Frequency\" : 21,\n" +
                    "              \"Intensity\" : 0.27\n" +
                    "            },\n" +
                    "            {\n" +
                    "              \"Time\" : 532,\n" +
                    "              \"Frequency\" : 72,\n" +
                    "              \"Intensity\" : 0\n" +
                    "            }\n" +
                    "          ],\n" +
                    "          \"Frequency\" : 56,\n" +
                    "          \"Intensity\" : 100\n" +
                    "        },\n" +
                    "        \"RelativeTime\" : 6,\n" +
                    "        \"Type\" : \"continuous\"\n" +
                    "      }\n" +
                    "     }\n" +
                    "    ]\n" +
                    "}",
            "{\n" +
                    "\t\"Metadata\": {\n" +
                    "\t\t\"Created\": \"2021-02-23\",\n" +
                    "\t\t\"Description\": \"Haptic editor design\",\n" +
                    "\t\t\"Version\": 1\n" +
                    "\t},\n" +
                    "\t\"Pattern\": [\n" +
                    "\t{\n" +
                    "\t\t\t\"Event\": {\n" +
                    "\t\t\t\t\"Duration\": 37,\n" +
                    "\t\t\t\t\"Parameters\": {\n" +
                    "\t\t\t\t\t\"Curve\": [\n" +
                    "\t\t\t\t\t{\n" +
                    "\t\t\t\t\t\t\t\"Frequency\": 0,\n" +
                    "\t\t\t\t\t\t\t\"Intensity\": 0.0,\n" +
                    "\t\t\t\t\t\t\t\"Time\": 0\n" +
                    "\t\t\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\t\t\"Frequency\": -63,\n" +
                    "\t\t\t\t\t\t\t\"Intensity\": 1.0,\n" +
                    "\t\t\t\t\t\t\t\"Time\": 5\n" +
                    "\t\t\t\t\t\t},\n" +
                    "\t\t\t\t\t\t{\n" +
                    "\t\t\t\t\t\t\t\"Frequency\": 53,\n" +
                    "\t\t\t\t\t\t\t\"Intensity\": 1.0,\n" +
                    "\t\t\t\t\t\t\t\"Time\": 32\n" +
                    "\t\t\t\t\t\t}, {\n" +
                    "\t\t\t\t\t\t\t\"Frequency\": -77,\n" +
                    "\t\t\t\t\t\t\t\"Intensity\": 0.0,\n" +
                    "\t\t\t\t\t\t\t\"Time\": 37\n" +
                    "\t\t\t\t\t\t}\n" +
                    "\t\t\t\t\t],\n" +
                    "\t\t\t\t\t\"Frequency\": 59,\n" +
                    "\t\t\t\t\t\"Intensity\": 100\n" +
                    "\t\t\t\t},\n" +
                    "\t\t\t\t\"Type\": \"continuous\",\n" +
                    "\t\t\t\t\"RelativeTime\": 0\n" +
                    "\t\t\t}\n" +
                    "\t\t}, {\n" +
                    "\t\t\t\"Event\": {\n" +
                    "\t\t\t\t\"Parameters\": {\n" +
                    "\t\t\t\t\t\"Frequency\": 88,\n" +
                    "\t\t\t\t\t\"Intensity\": 100\n" +
                    "\t\t\t\t},\n" +
                    "\t\t\t\t\"Type\": \"transient\",\n" +
                    "\t\t\t\t\"RelativeTime\": 52\n" +
                    "\t\t\t}\n" +
                    "\t\t},\n" +
                    "\t\t{\n" +
                    "\t\t\t\"Event\": {\n" +
                    "\t\t\t\t\"Parameters\": {\n" +
                    "\t\t\t\t\t\"Frequency\": 95,\n" +
                    "\t\t\t\t\t\"Intensity\": 40\n" +
                    "\t\t\t\t},\n" +
                    "\t\t\t\t\"Type\": \"transient\",\n" +
                    "\t\t\t\t\"RelativeTime\": 119\n" +
                    "\t\t\t}\n" +
                    "\t\t},\n" +
                    "\t\t{\n" +
                    "\t\t\t\"Event\": {\n" +
                    "\t\t\t\t\"Parameters\": {\n" +
                    "\t\t\t\t\t\"Frequency\": 95,\n" +
                    "\t\t\t\t\t\"Intensity\": 30\n" +
                    "\t\t\t\t},\n" +
                    "\t\t\t\t\"Type\": \"transient\",\n" +
                    "\t\t\t\t\"RelativeTime\": 176\n" +
                    "\t\t\t}\n" +
                    "\t\t}\n" +
                    "\t]\n" +
                    "}",
            "{\n" +
                    "    \"Metadata\":{\n" +
                    "        \"Created\":\"2021-02-22\",\n" +
                    "        \"Description\":\"Haptic editor design\",\n" +
                    "        \"Version\":1\n" +
                    "    },\n" +
                    "    \"Pattern\":[\n" +
                    "        {\n" +
                    "            \"Event\":{\n" +
                    "                \"Parameters\":{\n" +
                    "                    \"Frequency\":55,\n" +
                    "                    \"Intensity\":100\n" +
                    "                },\n" +
                    "                \"Type\":\"transient\",\n" +
                    "                \"RelativeTime\":0\n" +
                    "            }\n" +
                    "        }\n" +
                    "    ]\n" +
                    "}",
            "{\n" +
                    "    \"Metadata\":{\n" +
                    "        \"Created\":\"2021-02-22\",\n" +
                    "        \"Description\":\"Haptic editor design\",\n" +
                    "        \"Version\":1\n" +
                    "    },\n" +
                    "    \"Pattern\":[\n" +
                    "        {\n" +
                    "            \"Event\":{\n" +
                    "                \"Parameters\":{\n" +
                    "                    \"Frequency\":100,\n" +
                    "                    \"Intensity\":100\n" +
                    "                },\n" +
                    "                \"Type\":\"transient\",\n" +
                    "                \"RelativeTime\":0\n" +
                    "            }\n" +
                    "        }\n" +
                    "    ]\n" +
                    "}",
            "{\n" +
                    "  \"Metadata\": {\n" +
                    "    \"Created\": \"2020-08-10\",\n" +
                    "    \"Description\": \"Haptic editor design\",\n" +
                    "    \"Version\": 1\n" +
                    "  },\n" +
                    "  \"Pattern\": [\n" +
                    "    {\n" +
                    "      \"Event\": {\n" +
                    "        \"Duration\": 45,\n" +
                    "        \"Parameters\": {\n" +
                    "          \"Curve\": [\n" +
                    "            {\n" +
                    "              \"Frequency\": -20,\n" +
                    "              \"Intensity\": 0.0,\n" +
                    "              \"Time\": 0\n" +
                    "            },\n" +
                    "            {\n" +
                    "              \"Frequency\": -20,\n" +
                    "              \"Intensity\": 0.2,\n" +
                    "              \"Time\": 10\n" +
                    "            },\n" +
                    "            {\n" +
                    "              \"Frequency\": -20,\n" +
                    "              \"Intensity\": 0.4,\n" +
                    "              \"Time\": 35\n" +
                    "            },\n" +
                    "            {\n" +
                    "              \"Frequency\": -20,\n" +
                    "              \"Intensity\": 0.0,\n" +
                    "              \"Time\": 45\n" +
                    "            }\n" +
                    "          ],\n" +
                    "          \"Frequency\": 50,\n" +
                    "          \"Intensity\": 100\n" +
                    "        },\n" +
                    "        \"Type\": \"continuous\",\n" +
                    "        \"RelativeTime\": 0\n" +
                    "      }\n" +
                    "    },\n" +
                    "    {\n" +
                    "      \"Event\": {\n" +
                    "        \"Parameters\": {\n" +
                    "          \"Frequency\": 90,\n" +
                    "          \"Intensity\": 100\n" +
                    "        },\n" +
                    "        \"Type\": \"transient\",\n" +
                    "        \"RelativeTime\": 56\n" +
                    "      }\n" +
                    "    }\n" +
                    "  ]\n" +
                    "}"
    };

    /**
     * Returns the raw JSON text of the preset at the given position, or null when the index falls
     * outside the array. Each call reads the static array directly, so no copy is made and nothing
     * is parsed, validated or cached along the way. Valid indices run from 0 to 17 because the
     * array holds eighteen strings. For example, getPattern(2) returns the single-event document
     * whose only transient has Frequency 85 and Intensity 100. The returned JSON string is
     * immutable, so a caller cannot alter the stored preset through it, although it still has to
     * parse the text itself before any event can be played.
     */
    public static String getPattern(int idx) {
        // Both ends of the range are checked before the array is indexed. Without this guard a
        // negative index or one at or past the length would throw ArrayIndexOutOfBoundsException
        // instead of returning quietly. The upper bound is read from patternJson.length on every
        // call rather than being a fixed number, so adding or removing a preset moves the limit
        // automatically. As a trace, idx of -1 fails the first test and idx of 18 fails the
        // second, since 18 is not below a length of 18, while idx of 17 passes both tests and
        // reaches the array lookup.
        if(idx<0 || idx>=patternJson.length){
            // Null is the only failure signal this method gives: no exception is thrown and
            // nothing is logged. Every caller therefore has to test the result before handing it
            // to a JSON parser, because parsing null would fail there instead of here. An index
            // that looks valid for the name array but is out of range here also lands on this
            // branch. With both arrays at eighteen entries that cannot happen unless their lengths
            // are changed independently of each other.
            return null;
        }
        // Reached only for an index between 0 and length minus one, so this access cannot throw.
        // It returns the stored literal itself, which is the same String object on every call with
        // the same index, such as getPattern(17), the last entry, a continuous event of Duration
        // 45 followed by a transient at RelativeTime 56.
        return patternJson[idx];
    }
}
