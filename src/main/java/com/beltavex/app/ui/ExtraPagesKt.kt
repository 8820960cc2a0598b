package com.beltavex.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Cached composable lambda instances shared by the extra pages.
internal object `ComposableSingletons$ExtraPagesKt` {
    /**
     * Every field is initialised together the first time anything touches this object, so reading
     * any one lambda builds all 144 instances at once. Each block captures no state, so one shared
     * instance can serve every call site that uses it. The first argument of
     * composableLambdaInstance is the key of the restart group the Composer opens each time the
     * lambda runs. The second argument, false, marks the instance as untracked: its block never
     * changes, so the runtime has no reads to record and nothing to invalidate. The cast checks
     * only the function arity, because the receiver and parameter types are erased. A receiver
     * type declared wrongly here would only fail where the lambda is invoked.
     */
    internal var lambda_1: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(1474608732,
        false, `ComposableSingletons$ExtraPagesKt$1`.INSTANCE) as (LazyItemScope, Composer, Int) -> Unit
    /**
     * Field numbers do not match block class suffixes. This field runs block 57, while lambda_1
     * runs block 1. Find the block by the class named on the line, never by the field number.
     * Fields lambda_1 to lambda_14 take blocks spaced eleven apart after the first: 57, 68, 79,
     * 90, 101, 112, 123, 134, then 2, 13, 24, 35 and 46.
     */
    internal var lambda_2: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(1623240965,
        false, `ComposableSingletons$ExtraPagesKt$57`.INSTANCE) as (LazyItemScope, Composer, Int) -> Unit
    /**
     * A RowScope receiver means this block can only be passed to a slot that supplies a Row scope,
     * where children can use Modifier.weight and vertical alignment. It cannot stand in for a
     * plain (Composer, Int) block, or the reverse.
     */
    internal var lambda_3: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(766614333,
        false, `ComposableSingletons$ExtraPagesKt$68`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_4: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(1353103780,
        false, `ComposableSingletons$ExtraPagesKt$79`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_5: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(1332756782,
        false, `ComposableSingletons$ExtraPagesKt$90`.INSTANCE) as (LazyItemScope, Composer, Int) -> Unit
    /**
     * Keys may be negative. The sign carries no meaning to the Composer, which only needs the
     * value to identify the group.
     */
    internal var lambda_6: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(-1414901228,
        false, `ComposableSingletons$ExtraPagesKt$101`.INSTANCE) as (LazyItemScope, Composer, Int) -> Unit
    internal var lambda_7: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(-313246083,
        false, `ComposableSingletons$ExtraPagesKt$112`.INSTANCE) as (LazyItemScope, Composer, Int) -> Unit
    internal var lambda_8: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(-1060184090,
        false, `ComposableSingletons$ExtraPagesKt$123`.INSTANCE) as (LazyItemScope, Composer, Int) -> Unit
    /**
     * With no receiver, this block fits any plain composable slot. The Int after the Composer is
     * the changed-flags mask that the runtime supplies on each call.
     */
    internal var lambda_9: (Composer, Int) -> Unit = composableLambdaInstance(-1804485969,
        false, `ComposableSingletons$ExtraPagesKt$134`.INSTANCE) as (Composer, Int) -> Unit
    /**
     * Block 2 sits between blocks 134 and 13. The order of fields is not the order of blocks, and
     * moving a field does not change which block it runs.
     */
    internal var lambda_10: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-1541823536,
        false, `ComposableSingletons$ExtraPagesKt$2`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_11: (Composer, Int) -> Unit = composableLambdaInstance(89589803,
        false, `ComposableSingletons$ExtraPagesKt$13`.INSTANCE) as (Composer, Int) -> Unit
    internal var lambda_12: (Composer, Int) -> Unit = composableLambdaInstance(-820699802,
        false, `ComposableSingletons$ExtraPagesKt$24`.INSTANCE) as (Composer, Int) -> Unit
    internal var lambda_13: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-1805172153,
        false, `ComposableSingletons$ExtraPagesKt$35`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_14: (Composer, Int) -> Unit = composableLambdaInstance(-1680016414,
        false, `ComposableSingletons$ExtraPagesKt$46`.INSTANCE) as (Composer, Int) -> Unit
    /**
     * Blocks 52 to 56 follow directly in lambda_15 to lambda_19. From lambda_20 on, fields take
     * blocks 58 to 144 in rising order, skipping every block already used by lambda_1 to
     * lambda_14.
     */
    internal var lambda_15: (Composer, Int) -> Unit = composableLambdaInstance(-20164249,
        false, `ComposableSingletons$ExtraPagesKt$52`.INSTANCE) as (Composer, Int) -> Unit
    internal var lambda_16: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-1004636600,
        false, `ComposableSingletons$ExtraPagesKt$53`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_17: (Composer, Int) -> Unit = composableLambdaInstance(-879480861,
        false, `ComposableSingletons$ExtraPagesKt$54`.INSTANCE) as (Composer, Int) -> Unit
    internal var lambda_18: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(225557259,
        false, `ComposableSingletons$ExtraPagesKt$55`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_19: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-204101047,
        false, `ComposableSingletons$ExtraPagesKt$56`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_20: (Composer, Int) -> Unit = composableLambdaInstance(-78945308,
        false, `ComposableSingletons$ExtraPagesKt$58`.INSTANCE) as (Composer, Int) -> Unit
    internal var lambda_21: (Composer, Int) -> Unit = composableLambdaInstance(1857519347,
        false, `ComposableSingletons$ExtraPagesKt$59`.INSTANCE) as (Composer, Int) -> Unit
    internal var lambda_22: (Composer, Int) -> Unit = composableLambdaInstance(539570012,
        false, `ComposableSingletons$ExtraPagesKt$60`.INSTANCE) as (Composer, Int) -> Unit
    internal var lambda_23: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(1026092812,
        false, `ComposableSingletons$ExtraPagesKt$61`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_24: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(596434506,
        false, `ComposableSingletons$ExtraPagesKt$62`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_25: (Composer, Int) -> Unit = composableLambdaInstance(-83825035,
        false, `ComposableSingletons$ExtraPagesKt$63`.INSTANCE) as (Composer, Int) -> Unit
    /**
     * This is the first ColumnScope block. It can only fill a slot that supplies a Column scope,
     * where children can use Modifier.weight and horizontal alignment. Blocks 64 to 67 sit in four
     * consecutive fields here, and only two other fields, lambda_134 and lambda_136, use this
     * receiver.
     */
    internal var lambda_26: (ColumnScope, Composer, Int) -> Unit = composableLambdaInstance(1971276305,
        false, `ComposableSingletons$ExtraPagesKt$64`.INSTANCE) as (ColumnScope, Composer, Int) -> Unit
    /**
     * This field shares its receiver and type with its neighbours but has its own key and block
     * class. Two fields that look alike are not interchangeable.
     */
    internal var lambda_27: (ColumnScope, Composer, Int) -> Unit = composableLambdaInstance(-1100605688,
        false, `ComposableSingletons$ExtraPagesKt$65`.INSTANCE) as (ColumnScope, Composer, Int) -> Unit
    internal var lambda_28: (ColumnScope, Composer, Int) -> Unit = composableLambdaInstance(-152115959,
        false, `ComposableSingletons$ExtraPagesKt$66`.INSTANCE) as (ColumnScope, Composer, Int) -> Unit
    internal var lambda_29: (ColumnScope, Composer, Int) -> Unit = composableLambdaInstance(796373770,
        false, `ComposableSingletons$ExtraPagesKt$67`.INSTANCE) as (ColumnScope, Composer, Int) -> Unit
    internal var lambda_30: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-525700081,
        false, `ComposableSingletons$ExtraPagesKt$69`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_31: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(204807401,
        false, `ComposableSingletons$ExtraPagesKt$70`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_32: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(1293039776,
        false, `ComposableSingletons$ExtraPagesKt$71`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_33: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-1233516795,
        false, `ComposableSingletons$ExtraPagesKt$72`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_34: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(1903131246,
        false, `ComposableSingletons$ExtraPagesKt$73`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_35: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(1710099744,
        false, `ComposableSingletons$ExtraPagesKt$74`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_36: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-330575361,
        false, `ComposableSingletons$ExtraPagesKt$75`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_37: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(1811651550,
        false, `ComposableSingletons$ExtraPagesKt$76`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_38: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-725688608,
        false, `ComposableSingletons$ExtraPagesKt$77`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_39: (Composer, Int) -> Unit = composableLambdaInstance(-881773851,
        false, `ComposableSingletons$ExtraPagesKt$78`.INSTANCE) as (Composer, Int) -> Unit
    internal var lambda_40: (Composer, Int) -> Unit = composableLambdaInstance(2144523366,
        false, `ComposableSingletons$ExtraPagesKt$80`.INSTANCE) as (Composer, Int) -> Unit
    internal var lambda_41: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-1536148803,
        false, `ComposableSingletons$ExtraPagesKt$81`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_42: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(221478335,
        false, `ComposableSingletons$ExtraPagesKt$82`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_43: (Composer, Int) -> Unit = composableLambdaInstance(65393092,
        false, `ComposableSingletons$ExtraPagesKt$83`.INSTANCE) as (Composer, Int) -> Unit
    internal var lambda_44: (Composer, Int) -> Unit = composableLambdaInstance(-1203276987,
        false, `ComposableSingletons$ExtraPagesKt$84`.INSTANCE) as (Composer, Int) -> Unit
    internal var lambda_45: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-588981860,
        false, `ComposableSingletons$ExtraPagesKt$85`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_46: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(1168645278,
        false, `ComposableSingletons$ExtraPagesKt$86`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_47: (Composer, Int) -> Unit = composableLambdaInstance(1012560035,
        false, `ComposableSingletons$ExtraPagesKt$87`.INSTANCE) as (Composer, Int) -> Unit
    internal var lambda_48: (Composer, Int) -> Unit = composableLambdaInstance(-256110044,
        false, `ComposableSingletons$ExtraPagesKt$88`.INSTANCE) as (Composer, Int) -> Unit
    internal var lambda_49: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(2115812221,
        false, `ComposableSingletons$ExtraPagesKt$89`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_50: (Composer, Int) -> Unit = composableLambdaInstance(1959726978,
        false, `ComposableSingletons$ExtraPagesKt$91`.INSTANCE) as (Composer, Int) -> Unit
    internal var lambda_51: (Composer, Int) -> Unit = composableLambdaInstance(-310995214,
        false, `ComposableSingletons$ExtraPagesKt$92`.INSTANCE) as (Composer, Int) -> Unit
    internal var lambda_52: (Composer, Int) -> Unit = composableLambdaInstance(-375051466,
        false, `ComposableSingletons$ExtraPagesKt$93`.INSTANCE) as (Composer, Int) -> Unit
    internal var lambda_53: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(362343195,
        false, `ComposableSingletons$ExtraPagesKt$94`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_54: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(402895234,
        false, `ComposableSingletons$ExtraPagesKt$95`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_55: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-767812446,
        false, `ComposableSingletons$ExtraPagesKt$96`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_56: (Composer, Int) -> Unit = composableLambdaInstance(1948559549,
        false, `ComposableSingletons$ExtraPagesKt$97`.INSTANCE) as (Composer, Int) -> Unit
    /**
     * Fields lambda_57 to lambda_59 run lazy-item blocks 98, 99 and 100 in sequence. Block 101 was
     * already taken by lambda_6, so lambda_60 continues with block 102.
     */
    internal var lambda_57: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(309130919,
        false, `ComposableSingletons$ExtraPagesKt$98`.INSTANCE) as (LazyItemScope, Composer, Int) -> Unit
    internal var lambda_58: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(1318904222,
        false, `ComposableSingletons$ExtraPagesKt$99`.INSTANCE) as (LazyItemScope, Composer, Int) -> Unit
    internal var lambda_59: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(-2015609310,
        false, `ComposableSingletons$ExtraPagesKt$100`.INSTANCE) as (LazyItemScope, Composer, Int) -> Unit
    internal var lambda_60: (Composer, Int) -> Unit = composableLambdaInstance(-620354691,
        false, `ComposableSingletons$ExtraPagesKt$102`.INSTANCE) as (Composer, Int) -> Unit
    internal var lambda_61: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(1466986306,
        false, `ComposableSingletons$ExtraPagesKt$103`.INSTANCE) as (LazyItemScope, Composer, Int) -> Unit
    internal var lambda_62: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(321981908,
        false, `ComposableSingletons$ExtraPagesKt$104`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_63: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-793338097,
        false, `ComposableSingletons$ExtraPagesKt$105`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    /**
     * LazyItemScope blocks are item content for lazy lists, with modifiers such as
     * fillParentMaxWidth available. Passing one where a Row or Column scope is expected does not
     * compile against the declared type.
     */
    internal var lambda_64: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(-796980803,
        false, `ComposableSingletons$ExtraPagesKt$106`.INSTANCE) as (LazyItemScope, Composer, Int) -> Unit
    internal var lambda_65: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(-1637564007,
        false, `ComposableSingletons$ExtraPagesKt$107`.INSTANCE) as (LazyItemScope, Composer, Int) -> Unit
    internal var lambda_66: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(-1984053548,
        false, `ComposableSingletons$ExtraPagesKt$108`.INSTANCE) as (LazyItemScope, Composer, Int) -> Unit
    internal var lambda_67: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-766206152,
        false, `ComposableSingletons$ExtraPagesKt$109`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_68: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-1206977009,
        false, `ComposableSingletons$ExtraPagesKt$110`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_69: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(-668765022,
        false, `ComposableSingletons$ExtraPagesKt$111`.INSTANCE) as (LazyItemScope, Composer, Int) -> Unit
    internal var lambda_70: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(86434587,
        false, `ComposableSingletons$ExtraPagesKt$113`.INSTANCE) as (LazyItemScope, Composer, Int) -> Unit
    internal var lambda_71: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(2090357816,
        false, `ComposableSingletons$ExtraPagesKt$114`.INSTANCE) as (LazyItemScope, Composer, Int) -> Unit
    internal var lambda_72: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(115135132,
        false, `ComposableSingletons$ExtraPagesKt$115`.INSTANCE) as (LazyItemScope, Composer, Int) -> Unit
    internal var lambda_73: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(1726703580,
        false, `ComposableSingletons$ExtraPagesKt$116`.INSTANCE) as (LazyItemScope, Composer, Int) -> Unit
    internal var lambda_74: (Composer, Int) -> Unit = composableLambdaInstance(643295532,
        false, `ComposableSingletons$ExtraPagesKt$117`.INSTANCE) as (Composer, Int) -> Unit
    internal var lambda_75: (Composer, Int) -> Unit = composableLambdaInstance(1141852334,
        false, `ComposableSingletons$ExtraPagesKt$118`.INSTANCE) as (Composer, Int) -> Unit
    internal var lambda_76: (Composer, Int) -> Unit = composableLambdaInstance(-153373490,
        false, `ComposableSingletons$ExtraPagesKt$119`.INSTANCE) as (Composer, Int) -> Unit
    internal var lambda_77: (Composer, Int) -> Unit = composableLambdaInstance(-1849396849,
        false, `ComposableSingletons$ExtraPagesKt$120`.INSTANCE) as (Composer, Int) -> Unit
    internal var lambda_78: (Composer, Int) -> Unit = composableLambdaInstance(-1692181897,
        false, `ComposableSingletons$ExtraPagesKt$121`.INSTANCE) as (Composer, Int) -> Unit
    internal var lambda_79: (Composer, Int) -> Unit = composableLambdaInstance(516942584,
        false, `ComposableSingletons$ExtraPagesKt$122`.INSTANCE) as (Composer, Int) -> Unit
    /**
     * Block 123 belongs to lambda_8, so this field continues at block 124. Renumbering a block
     * class means updating whichever single field names it.
     */
    internal var lambda_80: (Composer, Int) -> Unit = composableLambdaInstance(-686003062,
        false, `ComposableSingletons$ExtraPagesKt$124`.INSTANCE) as (Composer, Int) -> Unit
    internal var lambda_81: (Composer, Int) -> Unit = composableLambdaInstance(913145996,
        false, `ComposableSingletons$ExtraPagesKt$125`.INSTANCE) as (Composer, Int) -> Unit
    internal var lambda_82: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(432250638,
        false, `ComposableSingletons$ExtraPagesKt$126`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_83: (Composer, Int) -> Unit = composableLambdaInstance(746106451,
        false, `ComposableSingletons$ExtraPagesKt$127`.INSTANCE) as (Composer, Int) -> Unit
    internal var lambda_84: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-1229431482,
        false, `ComposableSingletons$ExtraPagesKt$128`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_85: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-695873585,
        false, `ComposableSingletons$ExtraPagesKt$129`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_86: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-1774304056,
        false, `ComposableSingletons$ExtraPagesKt$130`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_87: (Composer, Int) -> Unit = composableLambdaInstance(-187247886,
        false, `ComposableSingletons$ExtraPagesKt$131`.INSTANCE) as (Composer, Int) -> Unit
    internal var lambda_88: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(1270926111,
        false, `ComposableSingletons$ExtraPagesKt$132`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_89: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-473705912,
        false, `ComposableSingletons$ExtraPagesKt$133`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_90: (Composer, Int) -> Unit = composableLambdaInstance(-1815376393,
        false, `ComposableSingletons$ExtraPagesKt$135`.INSTANCE) as (Composer, Int) -> Unit
    internal var lambda_91: (Composer, Int) -> Unit = composableLambdaInstance(-1954219168,
        false, `ComposableSingletons$ExtraPagesKt$136`.INSTANCE) as (Composer, Int) -> Unit
    internal var lambda_92: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-343668215,
        false, `ComposableSingletons$ExtraPagesKt$137`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_93: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-1897796878,
        false, `ComposableSingletons$ExtraPagesKt$138`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_94: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-1584847832,
        false, `ComposableSingletons$ExtraPagesKt$139`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_95: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(104868666,
        false, `ComposableSingletons$ExtraPagesKt$140`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_96: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(1861280564,
        false, `ComposableSingletons$ExtraPagesKt$141`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_97: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-270070158,
        false, `ComposableSingletons$ExtraPagesKt$142`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_98: (Composer, Int) -> Unit = composableLambdaInstance(656331933,
        false, `ComposableSingletons$ExtraPagesKt$143`.INSTANCE) as (Composer, Int) -> Unit
    internal var lambda_99: (Composer, Int) -> Unit = composableLambdaInstance(1862736582,
        false, `ComposableSingletons$ExtraPagesKt$144`.INSTANCE) as (Composer, Int) -> Unit
    /**
     * Here the sequence restarts at block 3 and climbs to block 51. It skips blocks 13, 24, 35 and
     * 46, which lambda_11 to lambda_14 already hold.
     */
    internal var lambda_100: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(1136426959,
        false, `ComposableSingletons$ExtraPagesKt$3`.INSTANCE) as (LazyItemScope, Composer, Int) -> Unit
    internal var lambda_101: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(-1950096848,
        false, `ComposableSingletons$ExtraPagesKt$4`.INSTANCE) as (LazyItemScope, Composer, Int) -> Unit
    internal var lambda_102: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(1849876494,
        false, `ComposableSingletons$ExtraPagesKt$5`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_103: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(-216166521,
        false, `ComposableSingletons$ExtraPagesKt$6`.INSTANCE) as (LazyItemScope, Composer, Int) -> Unit
    internal var lambda_104: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(-24699438,
        false, `ComposableSingletons$ExtraPagesKt$7`.INSTANCE) as (LazyItemScope, Composer, Int) -> Unit
    internal var lambda_105: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(673388584,
        false, `ComposableSingletons$ExtraPagesKt$8`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_106: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-365195990,
        false, `ComposableSingletons$ExtraPagesKt$9`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_107: (Composer, Int) -> Unit = composableLambdaInstance(219897391,
        false, `ComposableSingletons$ExtraPagesKt$10`.INSTANCE) as (Composer, Int) -> Unit
    /**
     * Block 13 is skipped between this field and the next. lambda_11 holds it.
     */
    internal var lambda_108: (Composer, Int) -> Unit = composableLambdaInstance(-1859332705,
        false, `ComposableSingletons$ExtraPagesKt$11`.INSTANCE) as (Composer, Int) -> Unit
    internal var lambda_109: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(1479530796,
        false, `ComposableSingletons$ExtraPagesKt$12`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_110: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(366198118,
        false, `ComposableSingletons$ExtraPagesKt$14`.INSTANCE) as (LazyItemScope, Composer, Int) -> Unit
    internal var lambda_111: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(571420943,
        false, `ComposableSingletons$ExtraPagesKt$15`.INSTANCE) as (LazyItemScope, Composer, Int) -> Unit
    internal var lambda_112: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(-154518353,
        false, `ComposableSingletons$ExtraPagesKt$16`.INSTANCE) as (LazyItemScope, Composer, Int) -> Unit
    internal var lambda_113: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(1650724353,
        false, `ComposableSingletons$ExtraPagesKt$17`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_114: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(1256138815,
        false, `ComposableSingletons$ExtraPagesKt$18`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_115: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(-1948271207,
        false, `ComposableSingletons$ExtraPagesKt$19`.INSTANCE) as (LazyItemScope, Composer, Int) -> Unit
    internal var lambda_116: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(303270352,
        false, `ComposableSingletons$ExtraPagesKt$20`.INSTANCE) as (LazyItemScope, Composer, Int) -> Unit
    internal var lambda_117: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(513944112,
        false, `ComposableSingletons$ExtraPagesKt$21`.INSTANCE) as (LazyItemScope, Composer, Int) -> Unit
    internal var lambda_118: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-1095788430,
        false, `ComposableSingletons$ExtraPagesKt$22`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_119: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(641785307,
        false, `ComposableSingletons$ExtraPagesKt$23`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_120: (Composer, Int) -> Unit = composableLambdaInstance(1833339810,
        false, `ComposableSingletons$ExtraPagesKt$25`.INSTANCE) as (Composer, Int) -> Unit
    internal var lambda_121: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(-1690344258,
        false, `ComposableSingletons$ExtraPagesKt$26`.INSTANCE) as (LazyItemScope, Composer, Int) -> Unit
    internal var lambda_122: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(666083741,
        false, `ComposableSingletons$ExtraPagesKt$27`.INSTANCE) as (LazyItemScope, Composer, Int) -> Unit
    internal var lambda_123: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(-1272455556,
        false, `ComposableSingletons$ExtraPagesKt$28`.INSTANCE) as (LazyItemScope, Composer, Int) -> Unit
    internal var lambda_124: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(1341062092,
        false, `ComposableSingletons$ExtraPagesKt$29`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_125: (Composer, Int) -> Unit = composableLambdaInstance(-1742124527,
        false, `ComposableSingletons$ExtraPagesKt$30`.INSTANCE) as (Composer, Int) -> Unit
    internal var lambda_126: (Composer, Int) -> Unit = composableLambdaInstance(-984887767,
        false, `ComposableSingletons$ExtraPagesKt$31`.INSTANCE) as (Composer, Int) -> Unit
    internal var lambda_127: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-40226622,
        false, `ComposableSingletons$ExtraPagesKt$32`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_128: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(900849987,
        false, `ComposableSingletons$ExtraPagesKt$33`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_129: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(2116593288,
        false, `ComposableSingletons$ExtraPagesKt$34`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_130: (Composer, Int) -> Unit = composableLambdaInstance(1878588323,
        false, `ComposableSingletons$ExtraPagesKt$36`.INSTANCE) as (Composer, Int) -> Unit
    internal var lambda_131: (Composer, Int) -> Unit = composableLambdaInstance(335034931,
        false, `ComposableSingletons$ExtraPagesKt$37`.INSTANCE) as (Composer, Int) -> Unit
    internal var lambda_132: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-1708073320,
        false, `ComposableSingletons$ExtraPagesKt$38`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_133: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(647155995,
        false, `ComposableSingletons$ExtraPagesKt$39`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    /**
     * A ColumnScope block sits between LazyItemScope blocks here. Neighbouring fields can differ
     * in receiver, so check the declared type before moving a block between slots.
     */
    internal var lambda_134: (ColumnScope, Composer, Int) -> Unit = composableLambdaInstance(1094369974,
        false, `ComposableSingletons$ExtraPagesKt$40`.INSTANCE) as (ColumnScope, Composer, Int) -> Unit
    internal var lambda_135: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(-21964859,
        false, `ComposableSingletons$ExtraPagesKt$41`.INSTANCE) as (LazyItemScope, Composer, Int) -> Unit
    internal var lambda_136: (ColumnScope, Composer, Int) -> Unit = composableLambdaInstance(-707581226,
        false, `ComposableSingletons$ExtraPagesKt$42`.INSTANCE) as (ColumnScope, Composer, Int) -> Unit
    internal var lambda_137: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(51602276,
        false, `ComposableSingletons$ExtraPagesKt$43`.INSTANCE) as (LazyItemScope, Composer, Int) -> Unit
    internal var lambda_138: (LazyItemScope, Composer, Int) -> Unit = composableLambdaInstance(-589937082,
        false, `ComposableSingletons$ExtraPagesKt$44`.INSTANCE) as (LazyItemScope, Composer, Int) -> Unit
    internal var lambda_139: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-20851695,
        false, `ComposableSingletons$ExtraPagesKt$45`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal var lambda_140: (Composer, Int) -> Unit = composableLambdaInstance(-201901462,
        false, `ComposableSingletons$ExtraPagesKt$47`.INSTANCE) as (Composer, Int) -> Unit
    internal var lambda_141: (Composer, Int) -> Unit = composableLambdaInstance(-29417442,
        false, `ComposableSingletons$ExtraPagesKt$48`.INSTANCE) as (Composer, Int) -> Unit
    internal var lambda_142: (Composer, Int) -> Unit = composableLambdaInstance(545868693,
        false, `ComposableSingletons$ExtraPagesKt$49`.INSTANCE) as (Composer, Int) -> Unit
    internal var lambda_143: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(1848794852,
        false, `ComposableSingletons$ExtraPagesKt$50`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    /**
     * This is the last field. Each of the 144 block classes is named by exactly one field, and
     * there is one field per class. A new block needs its own field, key and class. Reusing an
     * existing class would leave two fields running the same content.
     */
    internal var lambda_144: (Composer, Int) -> Unit = composableLambdaInstance(1992941471,
        false, `ComposableSingletons$ExtraPagesKt$51`.INSTANCE) as (Composer, Int) -> Unit
}
