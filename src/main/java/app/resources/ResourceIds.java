/*
 * Holds two kinds of static data: 363 int constants, ID_1 to ID_363, with values from 0 to 71, and
 * 142 int arrays, STYLEABLE_1 to STYLEABLE_142, holding between 0 and 127 entries each. The class
 * pairs no constant with any array and contains no code that reads either. A constant can only
 * work as a position in an array whose length is greater than its value. Every non-empty array
 * lists its values in strictly ascending order, so inserting or removing a value moves the
 * position of every entry after it.
 */
package app.resources;

/**
 * Attribute resource id arrays, and the index constants that point into them.
 */
public final class ResourceIds {
  /**
   * Each ID_ field is a static final int set from a literal, so Java treats it as a compile-time
   * constant and copies the number into each class that reads it. After a value changes here,
   * those classes must be recompiled, or they keep using the old number. Values repeat freely
   * (ID_1 and ID_35 both hold 17), so two fields with equal values are not thereby tied to the
   * same array.
   */
  public static final int ID_1 = 17;
  public static final int ID_2 = 3;
  public static final int ID_3 = 4;
  public static final int ID_4 = 3;
  public static final int ID_5 = 12;
  /**
   * 20 is the last valid position in STYLEABLE_62 and STYLEABLE_64, which have 21 entries each.
   * Any shorter array, such as the 19-entry STYLEABLE_61, throws ArrayIndexOutOfBoundsException
   * for it.
   */
  public static final int ID_6 = 20;
  /**
   * Position 1 needs at least two entries. It is out of range for the 14 one-entry arrays
   * (STYLEABLE_2, 3, 25, 46, 50, 105, 107, 111, 112, 124, 125, 127, 131 and 141) and for the two
   * empty ones.
   */
  public static final int ID_7 = 1;
  public static final int ID_8 = 18;
  public static final int ID_9 = 4;
  public static final int ID_10 = 4;
  public static final int ID_11 = 13;
  public static final int ID_12 = 21;
  public static final int ID_13 = 2;
  public static final int ID_14 = 19;
  /**
   * 0 is the first position and is in range for every array except STYLEABLE_4 and STYLEABLE_14.
   * Both have length 0, so even this index throws there.
   */
  public static final int ID_15 = 0;
  public static final int ID_16 = 6;
  public static final int ID_17 = 5;
  public static final int ID_18 = 14;
  /**
   * 22 is the last position in STYLEABLE_90, which has 23 entries. It is one past the end of
   * STYLEABLE_18, STYLEABLE_20 and STYLEABLE_74, which hold 22 entries each and stop at 21.
   */
  public static final int ID_19 = 22;
  public static final int ID_20 = 20;
  public static final int ID_21 = 1;
  public static final int ID_22 = 7;
  public static final int ID_23 = 6;
  public static final int ID_24 = 15;
  /**
   * 23 is the last position of STYLEABLE_24 and STYLEABLE_34, both 24 entries long. STYLEABLE_90
   * already ends at 22, so this value is out of range for it.
   */
  public static final int ID_25 = 23;
  public static final int ID_26 = 21;
  public static final int ID_27 = 8;
  public static final int ID_28 = 7;
  public static final int ID_29 = 16;
  /**
   * 24 is the last position of STYLEABLE_118, which has 25 entries. It is out of range for every
   * array of 24 or fewer.
   */
  public static final int ID_30 = 24;
  public static final int ID_31 = 23;
  public static final int ID_32 = 0;
  public static final int ID_33 = 9;
  public static final int ID_34 = 8;
  public static final int ID_35 = 17;
  public static final int ID_36 = 25;
  public static final int ID_37 = 0;
  public static final int ID_38 = 1;
  public static final int ID_39 = 9;
  public static final int ID_40 = 18;
  /**
   * 26 is the last position of STYLEABLE_114 and STYLEABLE_129, which have 27 entries each.
   */
  public static final int ID_41 = 26;
  public static final int ID_42 = 1;
  public static final int ID_43 = 2;
  public static final int ID_44 = 0;
  public static final int ID_45 = 19;
  /**
   * No array has exactly 28 entries. So 27 is in range only for the ten arrays of 29 or more:
   * STYLEABLE_1, 19, 29, 38, 39, 41, 66, 101, 132 and 134.
   */
  public static final int ID_46 = 27;
  public static final int ID_47 = 2;
  public static final int ID_48 = 1;
  public static final int ID_49 = 20;
  /**
   * 28 is the last position of STYLEABLE_1, which has 29 entries.
   */
  public static final int ID_50 = 28;
  public static final int ID_51 = 3;
  public static final int ID_52 = 2;
  public static final int ID_53 = 2;
  public static final int ID_54 = 21;
  /**
   * From 29 upward, only nine arrays are long enough: STYLEABLE_19, 29, 38, 39, 41, 66, 101, 132
   * and 134. STYLEABLE_134 has exactly 30 entries, so 29 is its last slot.
   */
  public static final int ID_55 = 29;
  public static final int ID_56 = 4;
  public static final int ID_57 = 3;
  public static final int ID_58 = 3;
  public static final int ID_59 = 22;
  public static final int ID_60 = 30;
  public static final int ID_61 = 5;
  public static final int ID_62 = 0;
  public static final int ID_63 = 4;
  public static final int ID_64 = 0;
  public static final int ID_65 = 4;
  public static final int ID_66 = 23;
  public static final int ID_67 = 31;
  public static final int ID_68 = 6;
  public static final int ID_69 = 1;
  public static final int ID_70 = 5;
  public static final int ID_71 = 1;
  public static final int ID_72 = 5;
  public static final int ID_73 = 24;
  public static final int ID_74 = 32;
  public static final int ID_75 = 7;
  public static final int ID_76 = 3;
  public static final int ID_77 = 6;
  public static final int ID_78 = 2;
  public static final int ID_79 = 6;
  public static final int ID_80 = 25;
  public static final int ID_81 = 33;
  public static final int ID_82 = 8;
  public static final int ID_83 = 4;
  public static final int ID_84 = 7;
  public static final int ID_85 = 3;
  public static final int ID_86 = 26;
  /**
   * 34 is the last position of STYLEABLE_101, which has 35 entries.
   */
  public static final int ID_87 = 34;
  public static final int ID_88 = 9;
  public static final int ID_89 = 5;
  public static final int ID_90 = 8;
  public static final int ID_91 = 4;
  /**
   * 35 drops STYLEABLE_101 from the list. Only STYLEABLE_19, 29, 38, 39, 41, 66 and 132 have 36 or
   * more entries.
   */
  public static final int ID_92 = 35;
  public static final int ID_93 = 10;
  public static final int ID_94 = 6;
  public static final int ID_95 = 9;
  public static final int ID_96 = 0;
  public static final int ID_97 = 36;
  public static final int ID_98 = 11;
  public static final int ID_99 = 7;
  public static final int ID_100 = 0;
  public static final int ID_101 = 0;
  public static final int ID_102 = 0;
  public static final int ID_103 = 1;
  public static final int ID_104 = 37;
  public static final int ID_105 = 12;
  public static final int ID_106 = 8;
  public static final int ID_107 = 1;
  public static final int ID_108 = 1;
  public static final int ID_109 = 1;
  public static final int ID_110 = 2;
  public static final int ID_111 = 38;
  public static final int ID_112 = 13;
  public static final int ID_113 = 9;
  public static final int ID_114 = 2;
  public static final int ID_115 = 0;
  public static final int ID_116 = 2;
  public static final int ID_117 = 2;
  public static final int ID_118 = 3;
  public static final int ID_119 = 39;
  public static final int ID_120 = 14;
  public static final int ID_121 = 10;
  public static final int ID_122 = 3;
  public static final int ID_123 = 1;
  public static final int ID_124 = 3;
  public static final int ID_125 = 3;
  public static final int ID_126 = 4;
  public static final int ID_127 = 40;
  public static final int ID_128 = 15;
  public static final int ID_129 = 11;
  public static final int ID_130 = 4;
  public static final int ID_131 = 2;
  public static final int ID_132 = 4;
  public static final int ID_133 = 4;
  public static final int ID_134 = 5;
  /**
   * 41 is the last valid position in STYLEABLE_29, which has 42 entries.
   */
  public static final int ID_135 = 41;
  public static final int ID_136 = 16;
  public static final int ID_137 = 12;
  public static final int ID_138 = 5;
  public static final int ID_139 = 3;
  public static final int ID_140 = 5;
  public static final int ID_141 = 5;
  public static final int ID_142 = 6;
  /**
   * From 42 on, STYLEABLE_29 is too short. Only six arrays remain in range: STYLEABLE_19, 38, 39,
   * 41, 66 and 132, each with at least 72 entries.
   */
  public static final int ID_143 = 42;
  public static final int ID_144 = 17;
  public static final int ID_145 = 13;
  public static final int ID_146 = 0;
  public static final int ID_147 = 4;
  public static final int ID_148 = 6;
  public static final int ID_149 = 6;
  public static final int ID_150 = 7;
  public static final int ID_151 = 43;
  public static final int ID_152 = 18;
  public static final int ID_153 = 14;
  public static final int ID_154 = 1;
  public static final int ID_155 = 0;
  public static final int ID_156 = 6;
  public static final int ID_157 = 7;
  public static final int ID_158 = 7;
  public static final int ID_159 = 8;
  public static final int ID_160 = 44;
  public static final int ID_161 = 19;
  public static final int ID_162 = 15;
  public static final int ID_163 = 1;
  public static final int ID_164 = 7;
  public static final int ID_165 = 8;
  public static final int ID_166 = 8;
  public static final int ID_167 = 9;
  public static final int ID_168 = 45;
  public static final int ID_169 = 20;
  public static final int ID_170 = 16;
  public static final int ID_171 = 0;
  public static final int ID_172 = 2;
  public static final int ID_173 = 8;
  public static final int ID_174 = 9;
  public static final int ID_175 = 9;
  public static final int ID_176 = 10;
  public static final int ID_177 = 46;
  public static final int ID_178 = 21;
  public static final int ID_179 = 17;
  public static final int ID_180 = 1;
  public static final int ID_181 = 3;
  public static final int ID_182 = 9;
  public static final int ID_183 = 10;
  public static final int ID_184 = 12;
  public static final int ID_185 = 47;
  public static final int ID_186 = 18;
  public static final int ID_187 = 2;
  public static final int ID_188 = 4;
  public static final int ID_189 = 10;
  public static final int ID_190 = 11;
  public static final int ID_191 = 14;
  public static final int ID_192 = 48;
  public static final int ID_193 = 19;
  public static final int ID_194 = 3;
  public static final int ID_195 = 5;
  public static final int ID_196 = 12;
  public static final int ID_197 = 49;
  public static final int ID_198 = 20;
  public static final int ID_199 = 4;
  public static final int ID_200 = 6;
  public static final int ID_201 = 13;
  public static final int ID_202 = 0;
  public static final int ID_203 = 50;
  public static final int ID_204 = 0;
  public static final int ID_205 = 21;
  public static final int ID_206 = 5;
  public static final int ID_207 = 7;
  public static final int ID_208 = 51;
  public static final int ID_209 = 1;
  public static final int ID_210 = 22;
  public static final int ID_211 = 6;
  public static final int ID_212 = 8;
  public static final int ID_213 = 0;
  public static final int ID_214 = 0;
  public static final int ID_215 = 52;
  public static final int ID_216 = 2;
  public static final int ID_217 = 23;
  public static final int ID_218 = 7;
  public static final int ID_219 = 9;
  public static final int ID_220 = 1;
  public static final int ID_221 = 1;
  public static final int ID_222 = 53;
  public static final int ID_223 = 24;
  public static final int ID_224 = 8;
  public static final int ID_225 = 10;
  public static final int ID_226 = 0;
  public static final int ID_227 = 2;
  public static final int ID_228 = 54;
  public static final int ID_229 = 0;
  public static final int ID_230 = 25;
  public static final int ID_231 = 9;
  public static final int ID_232 = 11;
  public static final int ID_233 = 0;
  public static final int ID_234 = 3;
  public static final int ID_235 = 55;
  public static final int ID_236 = 1;
  public static final int ID_237 = 26;
  public static final int ID_238 = 10;
  public static final int ID_239 = 12;
  public static final int ID_240 = 1;
  public static final int ID_241 = 0;
  public static final int ID_242 = 4;
  public static final int ID_243 = 56;
  public static final int ID_244 = 0;
  public static final int ID_245 = 2;
  public static final int ID_246 = 27;
  public static final int ID_247 = 11;
  public static final int ID_248 = 13;
  public static final int ID_249 = 1;
  public static final int ID_250 = 5;
  public static final int ID_251 = 57;
  public static final int ID_252 = 1;
  public static final int ID_253 = 3;
  public static final int ID_254 = 28;
  public static final int ID_255 = 12;
  public static final int ID_256 = 14;
  public static final int ID_257 = 2;
  public static final int ID_258 = 6;
  public static final int ID_259 = 58;
  public static final int ID_260 = 2;
  public static final int ID_261 = 4;
  public static final int ID_262 = 29;
  public static final int ID_263 = 15;
  public static final int ID_264 = 15;
  public static final int ID_265 = 0;
  public static final int ID_266 = 0;
  public static final int ID_267 = 7;
  public static final int ID_268 = 59;
  public static final int ID_269 = 3;
  public static final int ID_270 = 5;
  public static final int ID_271 = 30;
  public static final int ID_272 = 16;
  public static final int ID_273 = 16;
  public static final int ID_274 = 1;
  public static final int ID_275 = 0;
  public static final int ID_276 = 8;
  /**
   * 62 still fits the same six arrays, since each has at least 72 entries.
   */
  public static final int ID_277 = 62;
  public static final int ID_278 = 4;
  public static final int ID_279 = 6;
  public static final int ID_280 = 31;
  public static final int ID_281 = 19;
  public static final int ID_282 = 2;
  public static final int ID_283 = 1;
  public static final int ID_284 = 9;
  public static final int ID_285 = 63;
  public static final int ID_286 = 5;
  public static final int ID_287 = 7;
  public static final int ID_288 = 32;
  public static final int ID_289 = 0;
  public static final int ID_290 = 20;
  public static final int ID_291 = 2;
  public static final int ID_292 = 10;
  public static final int ID_293 = 64;
  public static final int ID_294 = 6;
  public static final int ID_295 = 8;
  public static final int ID_296 = 33;
  public static final int ID_297 = 21;
  public static final int ID_298 = 0;
  public static final int ID_299 = 3;
  public static final int ID_300 = 11;
  public static final int ID_301 = 65;
  public static final int ID_302 = 7;
  public static final int ID_303 = 9;
  public static final int ID_304 = 34;
  public static final int ID_305 = 1;
  public static final int ID_306 = 4;
  public static final int ID_307 = 12;
  public static final int ID_308 = 66;
  public static final int ID_309 = 8;
  public static final int ID_310 = 10;
  public static final int ID_311 = 35;
  public static final int ID_312 = 0;
  public static final int ID_313 = 2;
  public static final int ID_314 = 0;
  public static final int ID_315 = 5;
  public static final int ID_316 = 13;
  public static final int ID_317 = 67;
  public static final int ID_318 = 11;
  public static final int ID_319 = 36;
  public static final int ID_320 = 1;
  public static final int ID_321 = 6;
  public static final int ID_322 = 14;
  public static final int ID_323 = 68;
  public static final int ID_324 = 12;
  public static final int ID_325 = 37;
  public static final int ID_326 = 0;
  public static final int ID_327 = 2;
  public static final int ID_328 = 7;
  public static final int ID_329 = 15;
  public static final int ID_330 = 69;
  public static final int ID_331 = 0;
  public static final int ID_332 = 13;
  public static final int ID_333 = 39;
  public static final int ID_334 = 1;
  public static final int ID_335 = 3;
  public static final int ID_336 = 0;
  public static final int ID_337 = 8;
  public static final int ID_338 = 16;
  public static final int ID_339 = 70;
  public static final int ID_340 = 1;
  public static final int ID_341 = 14;
  public static final int ID_342 = 40;
  public static final int ID_343 = 2;
  public static final int ID_344 = 1;
  public static final int ID_345 = 0;
  public static final int ID_346 = 9;
  public static final int ID_347 = 17;
  /**
   * 71 is the largest constant in the class. It fits only arrays of 72 or more entries:
   * STYLEABLE_19, 38, 39, 41, 66 and 132. STYLEABLE_132 has exactly 72, so 71 is its last slot.
   */
  public static final int ID_348 = 71;
  public static final int ID_349 = 2;
  public static final int ID_350 = 15;
  public static final int ID_351 = 41;
  public static final int ID_352 = 1;
  public static final int ID_353 = 2;
  public static final int ID_354 = 1;
  public static final int ID_355 = 10;
  public static final int ID_356 = 18;
  public static final int ID_357 = 16;
  public static final int ID_358 = 2;
  public static final int ID_359 = 3;
  public static final int ID_360 = 2;
  public static final int ID_361 = 11;
  public static final int ID_362 = 19;
  public static final int ID_363 = 0;
  /**
   * Each STYLEABLE_ array is created once when the class initializes, and its length fixes the
   * valid positions: 29 entries here, so 0 to 28. Entries ascend strictly. A new value must
   * therefore go in at its sorted place, which pushes each later entry up by one and changes the
   * position needed to reach it.
   */
  public static final int[] STYLEABLE_1 = new int[] {
    2130903111, 2130903118, 2130903119, 2130903354, 2130903355, 2130903356, 2130903357, 2130903358,
    2130903359, 2130903398, 2130903417, 2130903418, 2130903449, 2130903567, 2130903575, 2130903581,
    2130903582, 2130903586, 2130903605, 2130903627, 2130903750, 2130903878, 2130903927, 2130903934,
    2130903935, 2130904054, 2130904058, 2130904191, 2130904205
  };
  /**
   * One entry, so 0 is its only valid position. Its value 16842931 also sits at position 0 of
   * STYLEABLE_43, STYLEABLE_68 and STYLEABLE_101.
   */
  public static final int[] STYLEABLE_2 = new int[] {
    16842931
  };
  /**
   * One entry. The same value, 16843071, is at position 0 of STYLEABLE_27 and at position 11 of
   * STYLEABLE_38, so one value can need different indices in different arrays.
   */
  public static final int[] STYLEABLE_3 = new int[] {
    16843071
  };
  /**
   * Zero length: any index, 0 included, throws ArrayIndexOutOfBoundsException, and a loop over it
   * runs zero times.
   */
  public static final int[] STYLEABLE_4 = new int[] {};
  /**
   * Six entries. Its positions 0, 1 and 5 hold the same values as positions 0, 1 and 28 of
   * STYLEABLE_1.
   */
  public static final int[] STYLEABLE_5 = new int[] {
    2130903111, 2130903118, 2130903269, 2130903567, 2130904058, 2130904205
  };
  public static final int[] STYLEABLE_6 = new int[] {
    2130903476, 2130903611
  };
  public static final int[] STYLEABLE_7 = new int[] {
    16842994, 2130903184, 2130903187, 2130903739, 2130903740, 2130903874, 2130903998, 2130904006
  };
  /**
   * Six entries, the same values in the same order as STYLEABLE_123. The two are separate array
   * objects, so == between them is false while Arrays.equals is true.
   */
  public static final int[] STYLEABLE_8 = new int[] {
    16843036, 16843156, 16843157, 16843158, 16843532, 16843533
  };
  /**
   * Two entries. Its second value, 16843161, is the only entry of STYLEABLE_124 and the first
   * entry of STYLEABLE_10, so that value is at position 1 here but at 0 in those two.
   */
  public static final int[] STYLEABLE_9 = new int[] {
    16842960, 16843161
  };
  public static final int[] STYLEABLE_10 = new int[] {
    16843161, 16843849, 16843850, 16843851
  };
  /**
   * Nine entries, positions 0 to 8. 2130903449 sits at position 3 here; it is the only entry of
   * STYLEABLE_46 and also appears in STYLEABLE_1, 22 and 47.
   */
  public static final int[] STYLEABLE_11 = new int[] {
    16842964, 16843919, 16844096, 2130903449, 2130903477, 2130903728, 2130903729, 2130903730,
    2130904044
  };
  public static final int[] STYLEABLE_12 = new int[] {
    2130904035, 2130904036, 2130904040, 2130904041
  };
  /**
   * Three consecutive values, so its positions and its values advance together.
   */
  public static final int[] STYLEABLE_13 = new int[] {
    2130903724, 2130903725, 2130903726
  };
  /**
   * Zero length, like STYLEABLE_4. Each empty array literal creates its own object, so STYLEABLE_4
   * == STYLEABLE_14 is false even though both are empty.
   */
  public static final int[] STYLEABLE_14 = new int[] {};
  public static final int[] STYLEABLE_15 = new int[] {
    16843033, 2130904024, 2130904188, 2130904189
  };
  /**
   * Four entries. Its first value, 16843074, is at position 2 of STYLEABLE_126.
   */
  public static final int[] STYLEABLE_16 = new int[] {
    16843074, 2130904182, 2130904183, 2130904184
  };
  public static final int[] STYLEABLE_17 = new int[] {
    16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
  };
  /**
   * 22 entries, positions 0 to 21. Position 0 holds 16842804, which also opens STYLEABLE_17, 29,
   * 86, 113, 114, 133 and 135.
   */
  public static final int[] STYLEABLE_18 = new int[] {
    16842804, 2130903105, 2130903106, 2130903107, 2130903108, 2130903109, 2130903430, 2130903431,
    2130903432, 2130903433, 2130903435, 2130903436, 2130903437, 2130903438, 2130903453, 2130903509,
    2130903545, 2130903554, 2130903653, 2130903732, 2130904101, 2130904156
  };
  /**
   * 127 entries, the longest array in the class, so positions 0 to 126. Every constant here fits
   * inside it, since the largest is 71.
   */
  public static final int[] STYLEABLE_19 = new int[] {
    16842839, 16842926, 2130903042, 2130903043, 2130903044, 2130903045, 2130903046, 2130903047,
    2130903048, 2130903049, 2130903050, 2130903051, 2130903052, 2130903053, 2130903054, 2130903056,
    2130903057, 2130903058, 2130903059, 2130903060, 2130903061, 2130903062, 2130903063, 2130903064,
    2130903065, 2130903066, 2130903067, 2130903068, 2130903069, 2130903070, 2130903071, 2130903072,
    2130903073, 2130903074, 2130903078, 2130903083, 2130903084, 2130903085, 2130903086, 2130903103,
    2130903157, 2130903176, 2130903177, 2130903178, 2130903179, 2130903180, 2130903189, 2130903190,
    2130903216, 2130903227, 2130903282, 2130903283, 2130903284, 2130903286, 2130903287, 2130903288,
    2130903289, 2130903314, 2130903316, 2130903338, 2130903369, 2130903414, 2130903415, 2130903416,
    2130903420, 2130903425, 2130903442, 2130903443, 2130903446, 2130903447, 2130903448, 2130903581,
    2130903599, 2130903735, 2130903736, 2130903737, 2130903738, 2130903741, 2130903742, 2130903743,
    2130903744, 2130903745, 2130903746, 2130903747, 2130903748, 2130903749, 2130903904, 2130903905,
    2130903906, 2130903926, 2130903928, 2130903942, 2130903944, 2130903945, 2130903946, 2130903971,
    2130903972, 2130903973, 2130903974, 2130904016, 2130904017, 2130904066, 2130904124, 2130904126,
    2130904127, 2130904128, 2130904130, 2130904131, 2130904132, 2130904133, 2130904144, 2130904145,
    2130904208, 2130904209, 2130904211, 2130904212, 2130904248, 2130904262, 2130904263, 2130904264,
    2130904265, 2130904266, 2130904267, 2130904268, 2130904269, 2130904270, 2130904271
  };
  /**
   * 22 entries, positions 0 to 21.
   */
  public static final int[] STYLEABLE_20 = new int[] {
    2130903112, 2130903122, 2130903123, 2130903124, 2130903125, 2130903126, 2130903128, 2130903129,
    2130903130, 2130903131, 2130903132, 2130903133, 2130903134, 2130903135, 2130903136, 2130903583,
    2130903584, 2130903806, 2130903884, 2130903886, 2130904246, 2130904247
  };
  public static final int[] STYLEABLE_21 = new int[] {
    16843065, 2130903572, 2130903606, 2130903818, 2130903991, 2130903993, 2130904220, 2130904223,
    2130904228
  };
  /**
   * 17 entries, positions 0 to 16.
   */
  public static final int[] STYLEABLE_22 = new int[] {
    2130903082, 2130903120, 2130903449, 2130903495, 2130903496, 2130903497, 2130903498, 2130903499,
    2130903500, 2130903501, 2130903576, 2130903814, 2130903877, 2130903897, 2130903899, 2130903900,
    2130903956
  };
  public static final int[] STYLEABLE_23 = new int[] {
    16843072, 2130903344, 2130903621
  };
  /**
   * 24 entries. The first five equal the first five of STYLEABLE_117. From position 5 they differ:
   * 2130903144 here, 2130903371 there. The same index past that point therefore reads different
   * values in the two arrays.
   */
  public static final int[] STYLEABLE_24 = new int[] {
    16843039, 16843040, 16843840, 2130903120, 2130903143, 2130903144, 2130903145, 2130903146,
    2130903147, 2130903149, 2130903150, 2130903151, 2130903152, 2130903561, 2130903755, 2130903756,
    2130903757, 2130903897, 2130903899, 2130903900, 2130903903, 2130903978, 2130903986, 2130903990
  };
  public static final int[] STYLEABLE_25 = new int[] {
    2130903087
  };
  public static final int[] STYLEABLE_26 = new int[] {
    2130903941, 2130903989
  };
  /**
   * 13 entries, positions 0 to 12. Its first value, 16843071, is the single entry of STYLEABLE_3.
   */
  public static final int[] STYLEABLE_27 = new int[] {
    16843071, 16843072, 2130903193, 2130903194, 2130903195, 2130903197, 2130903198, 2130903199,
    2130903360, 2130903361, 2130903363, 2130903364, 2130903366
  };
  public static final int[] STYLEABLE_28 = new int[] {
    16843016, 2130903213, 2130903214, 2130903215
  };
  /**
   * 42 entries, positions 0 to 41. It is the only array between 35 and 72 entries long, so it is
   * what separates ID_135 (41), which fits, from ID_143 (42), which does not.
   */
  public static final int[] STYLEABLE_29 = new int[] {
    16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130903219, 2130903220,
    2130903224, 2130903225, 2130903228, 2130903229, 2130903230, 2130903232, 2130903233, 2130903234,
    2130903235, 2130903236, 2130903237, 2130903238, 2130903243, 2130903244, 2130903245, 2130903247,
    2130903262, 2130903263, 2130903264, 2130903265, 2130903266, 2130903267, 2130903268, 2130903465,
    2130903573, 2130903587, 2130903591, 2130903958, 2130903978, 2130903986, 2130903995, 2130904146,
    2130904161
  };
  public static final int[] STYLEABLE_30 = new int[] {
    2130903218, 2130903239, 2130903240, 2130903241, 2130903975, 2130904007, 2130904008
  };
  public static final int[] STYLEABLE_31 = new int[] {
    2130903607, 2130903609, 2130903610
  };
  public static final int[] STYLEABLE_32 = new int[] {
    2130903258, 2130903261
  };
  public static final int[] STYLEABLE_33 = new int[] {
    2130903259, 2130903786, 2130903976
  };
  /**
   * 24 entries. Position 23, held by ID_25 and ID_31 among others, is its last.
   */
  public static final int[] STYLEABLE_34 = new int[] {
    2130903273, 2130903274, 2130903275, 2130903367, 2130903479, 2130903480, 2130903481, 2130903482,
    2130903483, 2130903484, 2130903485, 2130903486, 2130903494, 2130903556, 2130903809, 2130903965,
    2130903967, 2130904045, 2130904191, 2130904193, 2130904194, 2130904201, 2130904204, 2130904207
  };
  public static final int[] STYLEABLE_35 = new int[] {
    2130903662, 2130903663
  };
  public static final int[] STYLEABLE_36 = new int[] {
    16843173, 16843551, 16844359, 2130903088, 2130903649
  };
  /**
   * Four entries. 2130903191 is at position 2 here, at 5 in STYLEABLE_79 and at 0 in STYLEABLE_82,
   * so its position has to be looked up separately for each array.
   */
  public static final int[] STYLEABLE_37 = new int[] {
    16843015, 2130903181, 2130903191, 2130903192
  };
  /**
   * 124 entries, positions 0 to 123. 2130903138 is at position 29 here, after nine, ten and ten
   * entries in the first three rows.
   */
  public static final int[] STYLEABLE_38 = new int[] {
    16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
    16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
    16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130903091, 2130903094,
    2130903138, 2130903139, 2130903140, 2130903212, 2130903349, 2130903350, 2130903429, 2130903525,
    2130903526, 2130903527, 2130903528, 2130903529, 2130903530, 2130903531, 2130903532, 2130903533,
    2130903534, 2130903535, 2130903536, 2130903537, 2130903539, 2130903540, 2130903541, 2130903542,
    2130903543, 2130903563, 2130903664, 2130903665, 2130903666, 2130903667, 2130903668, 2130903669,
    2130903670, 2130903671, 2130903672, 2130903673, 2130903674, 2130903675, 2130903676, 2130903677,
    2130903678, 2130903679, 2130903680, 2130903681, 2130903682, 2130903683, 2130903684, 2130903685,
    2130903686, 2130903687, 2130903688, 2130903689, 2130903690, 2130903691, 2130903692, 2130903693,
    2130903694, 2130903695, 2130903696, 2130903697, 2130903698, 2130903699, 2130903700, 2130903701,
    2130903702, 2130903703, 2130903704, 2130903705, 2130903706, 2130903707, 2130903708, 2130903709,
    2130903711, 2130903712, 2130903713, 2130903714, 2130903715, 2130903716, 2130903717, 2130903718,
    2130903719, 2130903722, 2130903727, 2130903868, 2130903869, 2130903912, 2130903919, 2130903924,
    2130903936, 2130903937, 2130903938, 2130904231, 2130904233, 2130904235, 2130904253
  };
  /**
   * 115 entries, positions 0 to 114. The first value at or above 2130903138 sits at position 25,
   * because six of its smaller entries are missing here.
   */
  public static final int[] STYLEABLE_39 = new int[] {
    16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
    16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
    16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130903138, 2130903139, 2130903140,
    2130903212, 2130903251, 2130903252, 2130903253, 2130903254, 2130903255, 2130903346, 2130903349,
    2130903350, 2130903525, 2130903526, 2130903527, 2130903528, 2130903529, 2130903530, 2130903531,
    2130903532, 2130903533, 2130903534, 2130903535, 2130903536, 2130903537, 2130903539, 2130903540,
    2130903541, 2130903542, 2130903543, 2130903563, 2130903656, 2130903664, 2130903665, 2130903666,
    2130903667, 2130903668, 2130903669, 2130903670, 2130903671, 2130903672, 2130903673, 2130903674,
    2130903675, 2130903676, 2130903677, 2130903678, 2130903679, 2130903680, 2130903681, 2130903682,
    2130903683, 2130903684, 2130903685, 2130903686, 2130903687, 2130903688, 2130903689, 2130903690,
    2130903691, 2130903692, 2130903693, 2130903694, 2130903695, 2130903696, 2130903697, 2130903698,
    2130903699, 2130903700, 2130903701, 2130903702, 2130903703, 2130903704, 2130903705, 2130903706,
    2130903707, 2130903708, 2130903709, 2130903711, 2130903712, 2130903713, 2130903714, 2130903715,
    2130903716, 2130903717, 2130903718, 2130903719, 2130903722, 2130903723, 2130903727
  };
  public static final int[] STYLEABLE_40 = new int[] {
    2130903352, 2130903923
  };
  /**
   * 122 entries, positions 0 to 121. It shares many values with STYLEABLE_38, but adds entries
   * such as 16843189 and 16843190 early on. Those shift what follows: 2130903138 is at 31 here, 29
   * in STYLEABLE_38, 25 in STYLEABLE_39 and 9 in STYLEABLE_66.
   */
  public static final int[] STYLEABLE_41 = new int[] {
    16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
    16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
    16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
    2130903091, 2130903094, 2130903138, 2130903139, 2130903140, 2130903212, 2130903345, 2130903349,
    2130903350, 2130903413, 2130903429, 2130903525, 2130903526, 2130903527, 2130903528, 2130903529,
    2130903530, 2130903531, 2130903532, 2130903533, 2130903534, 2130903535, 2130903536, 2130903537,
    2130903539, 2130903540, 2130903541, 2130903542, 2130903543, 2130903563, 2130903664, 2130903665,
    2130903666, 2130903667, 2130903668, 2130903669, 2130903670, 2130903671, 2130903672, 2130903673,
    2130903674, 2130903675, 2130903676, 2130903677, 2130903678, 2130903679, 2130903680, 2130903681,
    2130903683, 2130903684, 2130903685, 2130903686, 2130903687, 2130903688, 2130903689, 2130903690,
    2130903691, 2130903692, 2130903693, 2130903694, 2130903695, 2130903696, 2130903697, 2130903698,
    2130903699, 2130903700, 2130903701, 2130903702, 2130903703, 2130903704, 2130903706, 2130903707,
    2130903708, 2130903709, 2130903711, 2130903712, 2130903713, 2130903714, 2130903715, 2130903716,
    2130903717, 2130903718, 2130903719, 2130903722, 2130903727, 2130903868, 2130903869, 2130903912,
    2130903919, 2130903924, 2130903938, 2130904233, 2130904235
  };
  public static final int[] STYLEABLE_42 = new int[] {
    2130903648, 2130904043
  };
  /**
   * Seven entries. Position 0 repeats STYLEABLE_2's only value.
   */
  public static final int[] STYLEABLE_43 = new int[] {
    16842931, 2130903659, 2130903660, 2130903661, 2130903710, 2130903720, 2130903721
  };
  public static final int[] STYLEABLE_44 = new int[] {
    2130903101, 2130903392, 2130903393, 2130903394, 2130903395, 2130903396, 2130903397, 2130903399,
    2130903400, 2130903401, 2130903816
  };
  public static final int[] STYLEABLE_45 = new int[] {
    2130903099, 2130903100, 2130903137, 2130903281, 2130903434, 2130903560, 2130904015, 2130904167
  };
  /**
   * One entry, 2130903449, which also appears inside several longer arrays at differing positions.
   */
  public static final int[] STYLEABLE_46 = new int[] {
    2130903449
  };
  public static final int[] STYLEABLE_47 = new int[] {
    2130903272, 2130903449, 2130903487, 2130903488, 2130903573, 2130903995, 2130903999
  };
  public static final int[] STYLEABLE_48 = new int[] {
    2130903141, 2130903142
  };
  public static final int[] STYLEABLE_49 = new int[] {
    16842766, 2130903120, 2130903121, 2130903156, 2130903449, 2130903465, 2130903502, 2130903503,
    2130903573, 2130903585, 2130903808, 2130903933, 2130903958, 2130903978, 2130903986, 2130903995,
    2130904242
  };
  /**
   * One entry, equal to position 0 of STYLEABLE_48. Index 0 therefore reads the same value in
   * both, while index 1 exists only in STYLEABLE_48.
   */
  public static final int[] STYLEABLE_50 = new int[] {
    2130903141
  };
  public static final int[] STYLEABLE_51 = new int[] {
    2130903638, 2130903733
  };
  /**
   * Seven consecutive values, so each value minus the first gives its position.
   */
  public static final int[] STYLEABLE_52 = new int[] {
    2130903546, 2130903547, 2130903548, 2130903549, 2130903550, 2130903551, 2130903552
  };
  public static final int[] STYLEABLE_53 = new int[] {
    16844082, 16844083, 16844095, 16844143, 16844144, 2130903544, 2130903553, 2130903554, 2130903555,
    2130904240
  };
  public static final int[] STYLEABLE_54 = new int[] {
    16843017, 16843264, 2130903558
  };
  /**
   * Three entries. 16842961 is at position 2 here but at position 1 in STYLEABLE_56, which lacks
   * the 16842960 in between.
   */
  public static final int[] STYLEABLE_55 = new int[] {
    16842755, 16842960, 16842961
  };
  public static final int[] STYLEABLE_56 = new int[] {
    16842755, 16842961
  };
  public static final int[] STYLEABLE_57 = new int[] {
    16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
    16844049, 16844050, 16844051
  };
  public static final int[] STYLEABLE_58 = new int[] {
    16843173, 16844052
  };
  public static final int[] STYLEABLE_59 = new int[] {
    2130903090, 2130903153, 2130903175, 2130903368, 2130903389, 2130903600, 2130903601, 2130903602,
    2130903603, 2130903895, 2130903960, 2130903961, 2130903962, 2130904255
  };
  /**
   * Seven entries, identical in order to positions 14 through 20 of STYLEABLE_24. Position k here
   * matches position k plus 14 there.
   */
  public static final int[] STYLEABLE_60 = new int[] {
    2130903755, 2130903756, 2130903757, 2130903897, 2130903899, 2130903900, 2130903903
  };
  /**
   * 19 entries, positions 0 to 18. Index 20 (ID_6) is past its end even though it fits
   * STYLEABLE_62 and STYLEABLE_64.
   */
  public static final int[] STYLEABLE_61 = new int[] {
    16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
    16843560, 16843770, 16843840, 2130903391, 2130903559, 2130903868, 2130903870, 2130904231, 2130904233,
    2130904235
  };
  /**
   * 21 entries. Positions 0 to 15 match STYLEABLE_64 exactly. Position 16 here is 2130904257,
   * while STYLEABLE_64 has 2130904256 there.
   */
  public static final int[] STYLEABLE_62 = new int[] {
    16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
    16843840, 2130903391, 2130903559, 2130903868, 2130903870, 2130904233, 2130904235, 2130904257,
    2130904258, 2130904259, 2130904260, 2130904261
  };
  public static final int[] STYLEABLE_63 = new int[] {
    2130903391, 2130903429, 2130903559, 2130903646, 2130903870, 2130903912, 2130903914, 2130903915,
    2130903916, 2130903917, 2130904009, 2130904233
  };
  /**
   * 21 entries. Because 2130904256 is inserted at position 16, the value 2130904257 moves to
   * position 17 here. In STYLEABLE_62 it is at 16, so one index cannot serve both arrays beyond
   * position 15.
   */
  public static final int[] STYLEABLE_64 = new int[] {
    16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
    16843840, 2130903391, 2130903559, 2130903868, 2130903870, 2130904233, 2130904235, 2130904256,
    2130904257, 2130904258, 2130904259, 2130904260
  };
  /**
   * 13 entries, positions 0 to 12.
   */
  public static final int[] STYLEABLE_65 = new int[] {
    2130903559, 2130903870, 2130903871, 2130903872, 2130903887, 2130903889, 2130903890, 2130904237,
    2130904238, 2130904239, 2130904250, 2130904251, 2130904252
  };
  /**
   * 76 entries, positions 0 to 75. After nine smaller values, 2130903138 is at position 9.
   */
  public static final int[] STYLEABLE_66 = new int[] {
    16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
    2130903138, 2130903139, 2130903140, 2130903212, 2130903349, 2130903350, 2130903563, 2130903664,
    2130903665, 2130903666, 2130903667, 2130903668, 2130903669, 2130903670, 2130903671, 2130903672,
    2130903673, 2130903674, 2130903675, 2130903676, 2130903677, 2130903678, 2130903679, 2130903680,
    2130903681, 2130903682, 2130903683, 2130903684, 2130903685, 2130903686, 2130903687, 2130903688,
    2130903689, 2130903690, 2130903691, 2130903692, 2130903693, 2130903694, 2130903695, 2130903696,
    2130903697, 2130903699, 2130903700, 2130903701, 2130903702, 2130903703, 2130903704, 2130903705,
    2130903706, 2130903707, 2130903708, 2130903709, 2130903711, 2130903712, 2130903713, 2130903714,
    2130903715, 2130903716, 2130903717, 2130903718, 2130903719, 2130903722, 2130903727, 2130903807,
    2130903811, 2130903817, 2130903821
  };
  /**
   * Nine entries. 16842948, the sole entry of STYLEABLE_141, is at position 1 here rather than 0.
   */
  public static final int[] STYLEABLE_67 = new int[] {
    16842927, 16842948, 16843046, 16843047, 16843048, 2130903418, 2130903423, 2130903812, 2130903994
  };
  public static final int[] STYLEABLE_68 = new int[] {
    16842931, 16842996, 16842997, 16843137
  };
  public static final int[] STYLEABLE_69 = new int[] {
    2130903604, 2130903608
  };
  public static final int[] STYLEABLE_70 = new int[] {
    16843436, 16843437
  };
  public static final int[] STYLEABLE_71 = new int[] {
    2130903113, 2130903114, 2130903115, 2130903116
  };
  public static final int[] STYLEABLE_72 = new int[] {
    2130903758, 2130903759, 2130903760, 2130903761, 2130903762, 2130903763
  };
  public static final int[] STYLEABLE_73 = new int[] {
    16843296, 16843916, 2130904002, 2130904003, 2130904004, 2130904005
  };
  /**
   * 22 entries, positions 0 to 21. Index 22 (ID_19) is just past its end.
   */
  public static final int[] STYLEABLE_74 = new int[] {
    16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130903120, 2130903121, 2130903377,
    2130903449, 2130903586, 2130903588, 2130903589, 2130903590, 2130903592, 2130903593, 2130903958,
    2130903978, 2130903986, 2130904046, 2130904047, 2130904206
  };
  public static final int[] STYLEABLE_75 = new int[] {
    16842766, 2130903217, 2130903975, 2130904008
  };
  public static final int[] STYLEABLE_76 = new int[] {
    16843277, 2130903402, 2130903403, 2130903404, 2130903405, 2130903883, 2130903943, 2130904272,
    2130904273, 2130904274
  };
  public static final int[] STYLEABLE_77 = new int[] {
    16843191, 16843192, 16843193, 16843194, 2130903619, 2130903631, 2130903632, 2130903639,
    2130903640, 2130903644
  };
  public static final int[] STYLEABLE_78 = new int[] {
    16843237, 2130903196, 2130903219, 2130903221, 2130903222, 2130903223, 2130903224, 2130903958,
    2130903978, 2130903986, 2130904037, 2130904046, 2130904047
  };
  /**
   * 11 entries. The first two match STYLEABLE_37's first two.
   */
  public static final int[] STYLEABLE_79 = new int[] {
    16843015, 2130903181, 2130903183, 2130903185, 2130903186, 2130903191, 2130903211, 2130903226,
    2130903466, 2130903473, 2130904244
  };
  public static final int[] STYLEABLE_80 = new int[] {
    2130904038, 2130904039
  };
  public static final int[] STYLEABLE_81 = new int[] {
    2130903419, 2130903421, 2130903422, 2130903424, 2130903654
  };
  public static final int[] STYLEABLE_82 = new int[] {
    2130903191, 2130904244
  };
  /**
   * Two entries. The same pair sits at positions 7 and 8 in STYLEABLE_116 and at 6 and 7 in
   * STYLEABLE_117.
   */
  public static final int[] STYLEABLE_83 = new int[] {
    2130903978, 2130903986
  };
  public static final int[] STYLEABLE_84 = new int[] {
    2130904170, 2130904171, 2130904172, 2130904224, 2130904225, 2130904226
  };
  /**
   * Three entries. It differs from STYLEABLE_86 only at position 0, so indices 1 and 2 read equal
   * values in both arrays.
   */
  public static final int[] STYLEABLE_85 = new int[] {
    16843958, 16844159, 2130903732
  };
  public static final int[] STYLEABLE_86 = new int[] {
    16842804, 16844159, 2130903732
  };
  public static final int[] STYLEABLE_87 = new int[] {
    2130903260, 2130903647
  };
  public static final int[] STYLEABLE_88 = new int[] {
    2130903751, 2130903753, 2130903877, 2130904055, 2130904192
  };
  public static final int[] STYLEABLE_89 = new int[] {
    16842766, 16842960, 16843156, 16843230, 16843231, 16843232
  };
  /**
   * 23 entries, positions 0 to 22.
   */
  public static final int[] STYLEABLE_90 = new int[] {
    16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
    16843235, 16843236, 16843237, 16843375, 2130903055, 2130903075, 2130903077, 2130903089, 2130903353,
    2130903592, 2130903593, 2130903885, 2130903992, 2130904214
  };
  public static final int[] STYLEABLE_91 = new int[] {
    16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130903932, 2130904048
  };
  public static final int[] STYLEABLE_92 = new int[] {
    2130903822, 2130903823, 2130903824, 2130903825, 2130903826, 2130903827
  };
  public static final int[] STYLEABLE_93 = new int[] {
    2130903091, 2130903094, 2130903429, 2130903867, 2130903869, 2130903912, 2130903936, 2130903937,
    2130903938, 2130904233
  };
  public static final int[] STYLEABLE_94 = new int[] {
    2130903888, 2130903891
  };
  public static final int[] STYLEABLE_95 = new int[] {
    2130903097, 2130903390, 2130903656, 2130903828, 2130903868, 2130903996
  };
  public static final int[] STYLEABLE_96 = new int[] {
    2130903406, 2130903657
  };
  public static final int[] STYLEABLE_97 = new int[] {
    2130904098, 2130904099, 2130904100
  };
  public static final int[] STYLEABLE_98 = new int[] {
    16843093, 16843097, 16843173, 2130903754, 2130903978
  };
  public static final int[] STYLEABLE_99 = new int[] {
    2130903120, 2130903449, 2130903617, 2130903618, 2130903623, 2130903624, 2130903628, 2130903629,
    2130903630, 2130903642, 2130903643, 2130903644, 2130903652, 2130903813
  };
  public static final int[] STYLEABLE_100 = new int[] {
    2130903566, 2130903626, 2130903815, 2130903897, 2130903903
  };
  /**
   * 35 entries, positions 0 to 34, so ID_87 (34) reaches its last value.
   */
  public static final int[] STYLEABLE_101 = new int[] {
    16842931, 16842964, 16842973, 16843039, 2130903159, 2130903421, 2130903422, 2130903440,
    2130903449, 2130903566, 2130903618, 2130903620, 2130903622, 2130903623, 2130903624, 2130903625,
    2130903630, 2130903631, 2130903632, 2130903633, 2130903634, 2130903635, 2130903636, 2130903637,
    2130903641, 2130903644, 2130903645, 2130903813, 2130903978, 2130903986, 2130904049, 2130904050,
    2130904051, 2130904052, 2130904215
  };
  public static final int[] STYLEABLE_102 = new int[] {
    2130903257, 2130904097
  };
  public static final int[] STYLEABLE_103 = new int[] {
    2130903102, 2130903426, 2130903427, 2130903428, 2130903731, 2130903803, 2130903810, 2130903873,
    2130903881, 2130903893, 2130903959, 2130904019, 2130904020, 2130904021, 2130904022, 2130904023,
    2130904216, 2130904217, 2130904218
  };
  public static final int[] STYLEABLE_104 = new int[] {
    16843126, 16843465, 2130903894
  };
  public static final int[] STYLEABLE_105 = new int[] {
    2130904034
  };
  public static final int[] STYLEABLE_106 = new int[] {
    16842972, 16843551, 2130903698, 2130903868, 2130904253
  };
  public static final int[] STYLEABLE_107 = new int[] {
    2130903786
  };
  public static final int[] STYLEABLE_108 = new int[] {
    2130903819, 2130904245
  };
  public static final int[] STYLEABLE_109 = new int[] {
    2130903896, 2130903902
  };
  public static final int[] STYLEABLE_110 = new int[] {
    16842948, 16842987, 16842993, 2130903504, 2130903505, 2130903506, 2130903507, 2130903508,
    2130903658, 2130903957, 2130904014, 2130904025
  };
  public static final int[] STYLEABLE_111 = new int[] {
    2130903612
  };
  public static final int[] STYLEABLE_112 = new int[] {
    2130903148
  };
  public static final int[] STYLEABLE_113 = new int[] {
    16842804, 16843087, 16843088, 2130903407, 2130903409, 2130903449, 2130903557, 2130903574,
    2130903877, 2130904046, 2130904047, 2130904190
  };
  /**
   * 27 entries, positions 0 to 26.
   */
  public static final int[] STYLEABLE_114 = new int[] {
    16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130903092, 2130903093,
    2130903104, 2130903262, 2130903343, 2130903408, 2130903562, 2130903566, 2130903574, 2130903594,
    2130903655, 2130903939, 2130903940, 2130903968, 2130903969, 2130903970, 2130904053, 2130904062,
    2130904243, 2130904254
  };
  /**
   * Ten entries counting up from 2130903372 but skipping 2130903377. Values from 2130903378 on sit
   * one position lower than subtraction suggests: 2130903378 is at 5, not 6.
   */
  public static final int[] STYLEABLE_115 = new int[] {
    2130903372, 2130903373, 2130903374, 2130903375, 2130903376, 2130903378, 2130903379, 2130903380,
    2130903381, 2130903382
  };
  public static final int[] STYLEABLE_116 = new int[] {
    2130903360, 2130903361, 2130903362, 2130903363, 2130903364, 2130903365, 2130903366, 2130903978,
    2130903986, 2130904046, 2130904047
  };
  public static final int[] STYLEABLE_117 = new int[] {
    16843039, 16843040, 16843840, 2130903120, 2130903143, 2130903371, 2130903978, 2130903986
  };
  /**
   * 25 entries, positions 0 to 24.
   */
  public static final int[] STYLEABLE_118 = new int[] {
    16842766, 16842788, 16843078, 16843486, 16843487, 2130903564, 2130903565, 2130903650, 2130903651,
    2130903820, 2130904168, 2130904169, 2130904173, 2130904174, 2130904175, 2130904179, 2130904180,
    2130904181, 2130904185, 2130904186, 2130904187, 2130904220, 2130904221, 2130904222, 2130904227
  };
  public static final int[] STYLEABLE_119 = new int[] {
    2130904011, 2130904012, 2130904013
  };
  public static final int[] STYLEABLE_120 = new int[] {
    16843039, 2130903076, 2130903095, 2130903117, 2130903120, 2130903121, 2130903449, 2130903804,
    2130903978, 2130903986
  };
  public static final int[] STYLEABLE_121 = new int[] {
    16842930, 16843126, 16843131, 16843362, 2130903927
  };
  public static final int[] STYLEABLE_122 = new int[] {
    16842960, 2130903351
  };
  /**
   * Same six values in the same order as STYLEABLE_8, but a separate object. Modifying an element
   * of one leaves the other unchanged.
   */
  public static final int[] STYLEABLE_123 = new int[] {
    16843036, 16843156, 16843157, 16843158, 16843532, 16843533
  };
  /**
   * One entry, 16843161, which is at position 1 of STYLEABLE_9 and position 0 of STYLEABLE_10.
   */
  public static final int[] STYLEABLE_124 = new int[] {
    16843161
  };
  public static final int[] STYLEABLE_125 = new int[] {
    2130903410
  };
  public static final int[] STYLEABLE_126 = new int[] {
    16843044, 16843045, 16843074, 2130903997, 2130904018, 2130904064, 2130904065, 2130904067,
    2130904176, 2130904177, 2130904178, 2130904219, 2130904229, 2130904230
  };
  public static final int[] STYLEABLE_127 = new int[] {
    2130904244
  };
  public static final int[] STYLEABLE_128 = new int[] {
    16842754, 16842994, 16843087
  };
  /**
   * 27 entries that count up from 2130904068 but skip 2130904090 and 2130904093. 2130904091 is
   * therefore at position 22, not 23, and 2130904096 ends the array at 26.
   */
  public static final int[] STYLEABLE_129 = new int[] {
    2130904068, 2130904069, 2130904070, 2130904071, 2130904072, 2130904073, 2130904074, 2130904075,
    2130904076, 2130904077, 2130904078, 2130904079, 2130904080, 2130904081, 2130904082, 2130904083,
    2130904084, 2130904085, 2130904086, 2130904087, 2130904088, 2130904089, 2130904091, 2130904092,
    2130904094, 2130904095, 2130904096
  };
  public static final int[] STYLEABLE_130 = new int[] {
    16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
    16843108, 16843692, 16844165, 2130903545, 2130903554, 2130904101, 2130904156
  };
  public static final int[] STYLEABLE_131 = new int[] {
    2130904151
  };
  /**
   * 72 entries, positions 0 to 71. ID_348 (71) reaches exactly its last value.
   */
  public static final int[] STYLEABLE_132 = new int[] {
    16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130903164, 2130903165,
    2130903166, 2130903167, 2130903168, 2130903169, 2130903170, 2130903171, 2130903172, 2130903173,
    2130903174, 2130903383, 2130903384, 2130903385, 2130903386, 2130903387, 2130903388, 2130903455,
    2130903456, 2130903457, 2130903458, 2130903459, 2130903460, 2130903461, 2130903462, 2130903467,
    2130903468, 2130903469, 2130903470, 2130903471, 2130903472, 2130903474, 2130903475, 2130903478,
    2130903568, 2130903569, 2130903570, 2130903571, 2130903577, 2130903578, 2130903579, 2130903580,
    2130903907, 2130903908, 2130903909, 2130903910, 2130903911, 2130903920, 2130903921, 2130903922,
    2130903929, 2130903930, 2130903931, 2130903978, 2130903986, 2130904027, 2130904028, 2130904029,
    2130904030, 2130904031, 2130904032, 2130904033, 2130904059, 2130904060, 2130904061
  };
  public static final int[] STYLEABLE_133 = new int[] {
    16842804, 2130903463, 2130903464
  };
  /**
   * 30 entries, positions 0 to 29.
   */
  public static final int[] STYLEABLE_134 = new int[] {
    16842927, 16843072, 2130903182, 2130903270, 2130903271, 2130903354, 2130903355, 2130903356,
    2130903357, 2130903358, 2130903359, 2130903750, 2130903752, 2130903805, 2130903813, 2130903875,
    2130903876, 2130903927, 2130904054, 2130904056, 2130904057, 2130904191, 2130904195, 2130904196,
    2130904197, 2130904198, 2130904199, 2130904200, 2130904202, 2130904203
  };
  public static final int[] STYLEABLE_135 = new int[] {
    16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130903120
  };
  public static final int[] STYLEABLE_136 = new int[] {
    16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
    16843770, 16843840, 2130904231
  };
  public static final int[] STYLEABLE_137 = new int[] {
    16842960, 2130903110, 2130903347, 2130903348, 2130903444, 2130903657, 2130903865, 2130903912,
    2130904026, 2130904232, 2130904234
  };
  /**
   * Five entries. Position 0 holds 2130903351, the value at position 1 of STYLEABLE_122.
   */
  public static final int[] STYLEABLE_138 = new int[] {
    2130903351, 2130903952, 2130903953, 2130903954, 2130903955
  };
  public static final int[] STYLEABLE_139 = new int[] {
    16842752, 16842970, 2130903898, 2130903901, 2130904166
  };
  public static final int[] STYLEABLE_140 = new int[] {
    16842964, 2130903120, 2130903121
  };
  /**
   * One entry, 16842948, which also opens STYLEABLE_38, 39, 41, 66 and 110.
   */
  public static final int[] STYLEABLE_141 = new int[] {
    16842948
  };
  /**
   * Three entries, positions 0 to 2. Any constant of 3 or more is out of range for it.
   */
  public static final int[] STYLEABLE_142 = new int[] {
    16842960, 16842994, 16842995
  };
  /**
   * Public no-argument constructor with an empty body. Every member is static, so an instance
   * holds no data, and creating one leaves the constants and arrays untouched. The class is final,
   * so it cannot be subclassed.
   */
  public ResourceIds() {
  }
}
